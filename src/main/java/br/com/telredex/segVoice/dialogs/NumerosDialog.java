package br.com.telredex.segVoice.dialogs;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class NumerosDialog extends EdicaoDialog {

	private JTextField[] numeros = new JTextField[5];
	private JCheckBox check;

	/**
	 * tipo "GSM": o check é "encerra o ciclo ao atender"; tipo "SMS": "envia SMS sem GSM".
	 */
	public NumerosDialog(Frame owner, String[] numeros, boolean selecionado, String tipo, boolean modal) {
		super(owner, "Editar números " + tipo, modal);
		for (int f = 0; f < this.numeros.length; f++)
			this.numeros[f] = texto("Número " + (f + 1) + ":", numeros[f].trim());
		String legenda = tipo.equals("GSM") ? "Encerra o ciclo ao atender" : "Envia SMS sem GSM";
		check = linha("", new JCheckBox(legenda, selecionado));
	}

	/**
	 * Os cinco números; null quando cancelado.
	 */
	public String[] getValor() {
		if (!confirmado)
			return null;
		String[] valor = new String[numeros.length];
		for (int f = 0; f < numeros.length; f++)
			valor[f] = numeros[f].getText().trim();
		return valor;
	}

	public boolean isCheckSelecionado() {
		return check.isSelected();
	}
}
