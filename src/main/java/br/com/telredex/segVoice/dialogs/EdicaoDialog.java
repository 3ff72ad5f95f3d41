/*
 * Shared frame for the edit dialogs. A subclass constructor calls super, then calls numero, texto
 * or linha once per row and keeps the returned component in a field. Its getValor later reads
 * those fields back, but only after the OK button has set confirmado.
 */
package br.com.telredex.segVoice.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Base dos diálogos de edição: uma linha por campo, legenda e valor, com OK e Cancelar embaixo.
 * confirmado só fica true quando o diálogo é fechado com OK.
 */
abstract class EdicaoDialog extends JDialog {

	protected boolean confirmado = false;
	/**
	 * The grid has two columns and an open row count, so each label and component pair added
	 * together fills exactly one row.
	 */
	private JPanel painel = new JPanel(new GridLayout(0, 2, 10, 4));

	EdicaoDialog(Frame owner, String titulo, boolean modal) {
		super(owner, titulo, modal);
		JButton btOK = new JButton("OK");
		JButton btCancelar = new JButton("Cancelar");
		// Only OK sets confirmado; Cancel and closing the window both dispose while it is still
		// false.
		btOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				confirmado = true;
				dispose();
			}
		});
		btCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel botoes = new JPanel();
		botoes.add(btOK);
		botoes.add(btCancelar);
		painel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(painel, BorderLayout.CENTER);
		add(botoes, BorderLayout.SOUTH);
		// Pressing Enter in any field presses OK.
		getRootPane().setDefaultButton(btOK);
	}

	protected <T extends JComponent> T linha(String legenda, T componente) {
		painel.add(new JLabel(legenda));
		painel.add(componente);
		// Packing after every row resizes the dialog as rows arrive, so it fits once the subclass
		// has added its last row.
		pack();
		setLocationRelativeTo(getOwner());
		return componente;
	}

	/**
	 * Os números vão num byte do quadro: 0 a 255.
	 */
	protected JSpinner numero(String legenda, int valor) {
		return linha(legenda, new JSpinner(new SpinnerNumberModel(valor, 0, 255, 1)));
	}

	protected JTextField texto(String legenda, String valor) {
		return linha(legenda, new JTextField(valor, 20));
	}

	protected static int valor(JSpinner campo) {
		return (Integer) campo.getValue();
	}
}
