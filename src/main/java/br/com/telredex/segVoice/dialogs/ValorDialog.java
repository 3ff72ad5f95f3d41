/*
 * Asks for one text value in a field that starts empty, with the title and label built from the
 * given name.
 */
package br.com.telredex.segVoice.dialogs;

import java.awt.Frame;

import javax.swing.JTextField;

public class ValorDialog extends EdicaoDialog {

	private JTextField campo;

	public ValorDialog(Frame owner, String nome, boolean modal) {
		super(owner, "Editar " + nome, modal);
		campo = texto(nome + ":", "");
	}

	/**
	 * O texto digitado; "" quando cancelado.
	 */
	public String getValor() {
		return confirmado ? campo.getText() : "";
	}
}
