package br.com.telredex.segVoice.util;

import br.com.telredex.segVoice.controller.Controller;

import java.text.Normalizer;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class Util {

	public Util(Controller controller) {
	}

	public void mensagemErro(String mensagem) {
		JOptionPane.showMessageDialog(null, mensagem, "Erro", JOptionPane.ERROR_MESSAGE);
	}

	public void mensagemInfo(String mensagem) {
		JOptionPane.showMessageDialog(null, mensagem, "Informação", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Pede a senha do SEG; devolve "" quando o usuário cancela.
	 */
	public String getSenha() {
		JPasswordField campo = new JPasswordField(4);
		int opcao = JOptionPane.showConfirmDialog(null, campo, "Senha do SEG",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (opcao != JOptionPane.OK_OPTION)
			return "";
		return new String(campo.getPassword());
	}

	/**
	 * Todo quadro leva exatamente quatro bytes de senha.
	 */
	public boolean validaSenha(String senha) {
		return senha.length() == 4;
	}

	/**
	 * O texto em exatamente tamanho bytes: cortado ou completado com espaços.
	 */
	public byte[] stuffField(String valor, int tamanho) {
		byte[] campo = new byte[tamanho];
		byte[] texto = valor.getBytes();
		Arrays.fill(campo, (byte) ' ');
		System.arraycopy(texto, 0, campo, 0, Math.min(texto.length, tamanho));
		return campo;
	}

	/**
	 * O texto recebido sem o preenchimento: sem caracteres de controle e sem espaços nas pontas.
	 */
	public String limpa(String valor) {
		return valor.replaceAll("\\p{Cntrl}", "").trim();
	}

	public String removeAcentos(String valor) {
		return Normalizer.normalize(valor, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/**
	 * Nível de tensão da bateria em décimos de volt: 125 é "12,5 V".
	 */
	public String getTensao(int valor) {
		return (valor / 10) + "," + (valor % 10) + " V";
	}
}
