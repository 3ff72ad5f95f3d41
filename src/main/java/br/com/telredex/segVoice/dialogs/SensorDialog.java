/*
 * Edits the six sensor bytes and packs them back into the same six bytes in getValor. The dialog
 * has three timing spinners, a battery alert level chosen by list index, and a GSM and SMS
 * checkbox pair for each event.
 */
package br.com.telredex.segVoice.dialogs;

import br.com.telredex.segVoice.controller.Controller;
import br.com.telredex.segVoice.view.ConfiguradorSEG2;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class SensorDialog extends EdicaoDialog {

	private JSpinner tempoSirene;
	private JSpinner tempoCentral;
	private JSpinner tempoLinha;
	private JComboBox<String> nivelAlerta = new JComboBox<String>();
	private JCheckBox[] alertaGSM = new JCheckBox[ConfiguradorSEG2.EVENTOS.length];
	private JCheckBox[] alertaSMS = new JCheckBox[ConfiguradorSEG2.EVENTOS.length];

	/**
	 * sensores: {tempo da sirene, tempo da central, tempo da linha, nível de alerta da bateria,
	 * máscara GSM, máscara SMS}; nas máscaras o evento i é o bit i.
	 */
	public SensorDialog(Controller controller, Frame owner, byte[] sensores, boolean modal) {
		super(owner, "Editar sensores", modal);
		tempoSirene = numero("Tempo da sirene:", sensores[0] & 0xFF);
		tempoCentral = numero("Tempo da central:", sensores[1] & 0xFF);
		tempoLinha = numero("Tempo de detecção da linha:", sensores[2] & 0xFF);
		// There is one item per byte value, so an item's index equals the stored level; index 120
		// reads "12,0 V".
		for (int f = 0; f < 256; f++)
			nivelAlerta.addItem(controller.getUtil().getTensao(f));
		nivelAlerta.setSelectedIndex(sensores[3] & 0xFF);
		linha("Alerta de bateria baixa em:", nivelAlerta);
		for (int f = 0; f < alertaGSM.length; f++) {
			JPanel alertas = new JPanel();
			// Checkbox f is ticked when bit f of the mask is set, so mask 0x05 ticks events 0 and
			// 2.
			alertaGSM[f] = new JCheckBox("GSM", (sensores[4] & (1 << f)) != 0);
			alertaSMS[f] = new JCheckBox("SMS", (sensores[5] & (1 << f)) != 0);
			alertas.add(alertaGSM[f]);
			alertas.add(alertaSMS[f]);
			linha(ConfiguradorSEG2.EVENTOS[f] + ":", alertas);
		}
	}

	/**
	 * Os seis bytes na ordem recebida; null quando cancelado.
	 */
	public byte[] getValor() {
		if (!confirmado)
			return null;
		// Bits start clear and only ticked boxes set them; seven events use bits 0..6, so the byte
		// cast loses nothing.
		int mascaraGSM = 0;
		int mascaraSMS = 0;
		for (int f = 0; f < alertaGSM.length; f++) {
			if (alertaGSM[f].isSelected())
				mascaraGSM |= 1 << f;
			if (alertaSMS[f].isSelected())
				mascaraSMS |= 1 << f;
		}
		// The level byte is the selected index itself, which reverses the setSelectedIndex call in
		// the constructor.
		return new byte[] { (byte) valor(tempoSirene), (byte) valor(tempoCentral), (byte) valor(tempoLinha),
				(byte) nivelAlerta.getSelectedIndex(), (byte) mascaraGSM, (byte) mascaraSMS };
	}
}
