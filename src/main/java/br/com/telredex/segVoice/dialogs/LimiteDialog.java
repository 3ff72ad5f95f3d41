/*
 * Edits the two limit bytes, SMS count and calls per hour, as 0..255 spinners.
 */
package br.com.telredex.segVoice.dialogs;

import java.awt.Frame;

import javax.swing.JSpinner;

public class LimiteDialog extends EdicaoDialog {

	private JSpinner qtdeSMS;
	private JSpinner chamadasPorHora;

	public LimiteDialog(Frame owner, byte[] limites, boolean modal) {
		super(owner, "Editar limites", modal);
		// & 0xFF reads each signed byte as 0..255, so byte -6 shows as 250; the cast in getValor
		// turns 250 back into -6.
		qtdeSMS = numero("Quantidade de SMS:", limites[0] & 0xFF);
		chamadasPorHora = numero("Chamadas por hora:", limites[1] & 0xFF);
	}

	/**
	 * {quantidade de SMS, chamadas por hora}; null quando cancelado.
	 */
	public byte[] getValor() {
		if (!confirmado)
			return null;
		return new byte[] { (byte) valor(qtdeSMS), (byte) valor(chamadasPorHora) };
	}
}
