package br.com.telredex.segVoice.dialogs;

import br.com.telredex.segVoice.view.ConfiguradorSEG2;

import java.awt.Frame;

import javax.swing.JTextField;

public class MensagensDialog extends EdicaoDialog {

	private JTextField[] mensagens = new JTextField[ConfiguradorSEG2.EVENTOS.length];

	/**
	 * Um texto por evento, de até 50 caracteres: o que passar disso não é gravado.
	 */
	public MensagensDialog(Frame owner, String[] mensagens, boolean modal) {
		super(owner, "Editar mensagens", modal);
		for (int f = 0; f < this.mensagens.length; f++)
			this.mensagens[f] = texto(ConfiguradorSEG2.EVENTOS[f] + ":", mensagens[f].trim());
	}

	/**
	 * As sete mensagens; null quando cancelado.
	 */
	public String[] getValor() {
		if (!confirmado)
			return null;
		String[] valor = new String[mensagens.length];
		for (int f = 0; f < mensagens.length; f++)
			valor[f] = mensagens[f].getText();
		return valor;
	}
}
