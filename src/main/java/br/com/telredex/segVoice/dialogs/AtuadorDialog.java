/*
 * Edits one relay's activation time and count as 0..255 spinners and returns them as an int pair
 * in that order.
 */
package br.com.telredex.segVoice.dialogs;

import java.awt.Frame;

import javax.swing.JSpinner;

public class AtuadorDialog extends EdicaoDialog {

	private JSpinner tempo;
	private JSpinner vezes;

	public AtuadorDialog(Frame owner, int[] atuador, boolean modal) {
		super(owner, "Editar relé", modal);
		// A value outside 0..255 makes the SpinnerNumberModel constructor throw
		// IllegalArgumentException.
		tempo = numero("Tempo de acionamento:", atuador[0]);
		vezes = numero("Vezes de acionamento:", atuador[1]);
	}

	/**
	 * {tempo, vezes}; null quando cancelado.
	 */
	public int[] getValor() {
		if (!confirmado)
			return null;
		return new int[] { valor(tempo), valor(vezes) };
	}
}
