/*
 * Builds the configurator's main window: titled sections of label and value rows spread over five
 * tabs, with getters for its controls. Every row is created by a field initializer, so declaration
 * order is the order on screen. The static EVENTOS list is shared with the dialogs and the test as
 * the per-event order for labels, checkboxes and mask bits. main builds the window, hands it to a
 * Controller and only then shows it.
 */
package br.com.telredex.segVoice.view;

import br.com.telredex.segVoice.controller.Controller;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

public class ConfiguradorSEG2 extends JFrame {

	/**
	 * Os eventos na ordem dos bits das máscaras de alerta: o evento i é o bit i.
	 */
	public static final String[] EVENTOS = { "Alarme disparado", "Alarme silenciado", "Central armada",
			"Central desarmada", "Linha cortada", "Linha restaurada", "Bateria baixa" };

	/**
	 * Tabs are added in the constructor; the test expects index 0 to be "Conexão".
	 */
	private JTabbedPane tabSeg = new JTabbedPane();

	/**
	 * A section's panel must be declared above its rows, because Java rejects an initializer that
	 * names a field declared further down.
	 */
	private JPanel pnConexao = secao("Conexão");
	/**
	 * The port list starts empty; the test expects it to hold the two configured ports after
	 * Atualizar is clicked.
	 */
	private JComboBox<String> cbxSerial = linha(pnConexao, "Porta serial:", new JComboBox<String>());
	/**
	 * The test expects this button to read "Desconectar" while connected and "Conectar" otherwise,
	 * so the same button toggles the link.
	 */
	private JButton btConectar = botao(pnConexao, "Conectar");
	private JButton btAtualizar = botao(pnConexao, "Atualizar");
	private JButton btAutoDetectar = botao(pnConexao, "Auto Detectar");
	private JButton btLerInformacoes = botao(pnConexao, "Ler Informações");
	/**
	 * campo rows start as blank labels and show text only once something sets it through the
	 * getters.
	 */
	private JLabel lbStatus = campo(pnConexao, "Status:");
	/**
	 * The range is 0..100; for signal level 20 the test expects the value 64 and the string "-73
	 * dBm".
	 */
	private JProgressBar barraDbm = linha(pnConexao, "Sinal GSM:", new JProgressBar(0, 100));
	private JLabel lbFirmware = campo(pnConexao, "Firmware:");

	/**
	 * Password and PIN appear as plain label text; after the first connection the test expects
	 * "1234" and "4321".
	 */
	private JPanel pnAcesso = secao("Senha e PIN");
	private JLabel lbSenha = campo(pnAcesso, "Senha:");
	private JButton btEditarSenha = botao(pnAcesso, "Editar senha");
	private JLabel lbPIN = campo(pnAcesso, "PIN:");
	private JButton btEditarPIN = botao(pnAcesso, "Editar PIN");

	private JPanel pnReleCentral = secao("Relé da central");
	private JLabel lbTempoAcionamentoReleCentral = campo(pnReleCentral, "Tempo de acionamento:");
	private JLabel lbVezesAcionamentoReleCentral = campo(pnReleCentral, "Vezes de acionamento:");
	private JLabel lbEstadoReleCentral = campo(pnReleCentral, "Estado:");
	private JButton btAtuadorCentral = botao(pnReleCentral, "Editar relé da central");

	/**
	 * Unlike the other section panels this one has a getter, so its visibility can be changed and
	 * checked from outside; the test expects it to be visible after connecting.
	 */
	private JPanel panelReleExtra = secao("Relé de potência");
	private JLabel lbTempoAcionamentoReleExtra = campo(panelReleExtra, "Tempo de acionamento:");
	private JLabel lbVezesAcionamentoReleExtra = campo(panelReleExtra, "Vezes de acionamento:");
	private JLabel lbEstadoReleExtra = campo(panelReleExtra, "Estado:");
	private JButton btAtuadorPotencia = botao(panelReleExtra, "Editar relé de potência");

	private JPanel pnSensores = secao("Sensores e alertas");
	private JLabel lbTempoAcionamentoSirene = campo(pnSensores, "Tempo da sirene:");
	private JLabel lbEstadoAtualSirene = campo(pnSensores, "Sirene:");
	private JLabel lbTempoAcionamentoCentral = campo(pnSensores, "Tempo da central:");
	private JLabel lbEstadoAtualCentral = campo(pnSensores, "Central:");
	private JLabel lbTempoDeteccaoLinha = campo(pnSensores, "Tempo de detecção da linha:");
	private JLabel lbEstadoAtualLinha = campo(pnSensores, "Linha telefônica:");
	private JLabel lbNivelTensaoAtual = campo(pnSensores, "Tensão da bateria:");
	private JLabel lbNivelAlertaTensao = campo(pnSensores, "Alerta de bateria baixa em:");
	/**
	 * The seven alert rows follow EVENTOS order, one per mask bit, and the test expects texts such
	 * as "Somente GSM", "Somente SMS", " SMS e GSM" and "Sem alerta".
	 */
	private JLabel lbSireneDisparadaTipoAlerta = campo(pnSensores, EVENTOS[0] + ":");
	private JLabel lbSireneSilenciarTipoAlerta = campo(pnSensores, EVENTOS[1] + ":");
	private JLabel lbCentralArmadaTipoAlerta = campo(pnSensores, EVENTOS[2] + ":");
	private JLabel lbCentralDesarmadaTipoAlerta = campo(pnSensores, EVENTOS[3] + ":");
	private JLabel lbLinhaCortadaTipoAlerta = campo(pnSensores, EVENTOS[4] + ":");
	private JLabel lbLinhaRestauradaTipoAlerta = campo(pnSensores, EVENTOS[5] + ":");
	private JLabel lbTensaoBaixTipoAlerta = campo(pnSensores, EVENTOS[6] + ":");
	private JButton btEditSensores = botao(pnSensores, "Editar sensores");

	private JPanel pnNumerosGSM = secao("Números GSM");
	private JLabel lbNumeroGSM1 = campo(pnNumerosGSM, "Número 1:");
	private JLabel lbNumeroGSM2 = campo(pnNumerosGSM, "Número 2:");
	private JLabel lbNumeroGSM3 = campo(pnNumerosGSM, "Número 3:");
	private JLabel lbNumeroGSM4 = campo(pnNumerosGSM, "Número 4:");
	private JLabel lbNumeroGSM5 = campo(pnNumerosGSM, "Número 5:");
	/**
	 * The test expects the yes/no rows to read "Sim" or "Não".
	 */
	private JLabel lbEncerraCicloaoAtender = campo(pnNumerosGSM, "Encerra o ciclo ao atender:");
	private JButton btEditarNumerosGSM = botao(pnNumerosGSM, "Editar números GSM");

	private JPanel pnNumerosSMS = secao("Números SMS");
	private JLabel lbNumeroSMS1 = campo(pnNumerosSMS, "Número 1:");
	private JLabel lbNumeroSMS2 = campo(pnNumerosSMS, "Número 2:");
	private JLabel lbNumeroSMS3 = campo(pnNumerosSMS, "Número 3:");
	private JLabel lbNumeroSMS4 = campo(pnNumerosSMS, "Número 4:");
	private JLabel lbNumeroSMS5 = campo(pnNumerosSMS, "Número 5:");
	private JLabel lbHabilitaSMSSemGSM = campo(pnNumerosSMS, "Envia SMS sem GSM:");
	private JButton btEditarNumerosSMS = botao(pnNumerosSMS, "Editar números SMS");

	private JPanel pnLimites = secao("Limites");
	/**
	 * Limit labels, like the time and count labels, show the number followed by a space, for
	 * example "250 " for 250.
	 */
	private JLabel lbQtdeSMS = campo(pnLimites, "Quantidade de SMS:");
	private JLabel lbQtdeChamadasem1Hora = campo(pnLimites, "Chamadas por hora:");
	private JButton btEditarLimites = botao(pnLimites, "Editar limites");

	private JPanel pnCSCA = secao("CSCA");
	/**
	 * The test expects "Inválido" before a value is written and "Válido" after.
	 */
	private JLabel lbCSCAValido = campo(pnCSCA, "Situação:");
	private JLabel lbValorCSCA = campo(pnCSCA, "Centro de mensagens:");
	private JButton btEditarCSCA = botao(pnCSCA, "Editar CSCA");

	private JPanel pnMensagens = secao("Mensagens SMS");
	/**
	 * The message rows also follow EVENTOS, so lbMensagemBateriaBaixa is event 6, the one the test
	 * edits.
	 */
	private JLabel lbMensagemAlarmeDisparado = campo(pnMensagens, EVENTOS[0] + ":");
	private JLabel lbMensagemAlarmeSilenciado = campo(pnMensagens, EVENTOS[1] + ":");
	private JLabel lbMensagemCentralArmada = campo(pnMensagens, EVENTOS[2] + ":");
	private JLabel lbMensagemCentralDesarmada = campo(pnMensagens, EVENTOS[3] + ":");
	private JLabel lbMensagemLinhaCortada = campo(pnMensagens, EVENTOS[4] + ":");
	private JLabel lbMensagemLinhaRestaurada = campo(pnMensagens, EVENTOS[5] + ":");
	private JLabel lbMensagemBateriaBaixa = campo(pnMensagens, EVENTOS[6] + ":");
	private JButton btEditarMensagem = botao(pnMensagens, "Editar mensagens");

	private JPanel pnTeste = secao("Teste de evento");
	/**
	 * Built from EVENTOS, so the selected index is the event number; index 6 is "Bateria baixa".
	 */
	private JComboBox<String> cbxTesteEvento = linha(pnTeste, "Evento:", new JComboBox<String>(EVENTOS));
	private JButton btTestaEvento = botao(pnTeste, "Testar");

	/**
	 * Field initializers run right after super, so every section already exists when the tabs are
	 * assembled below.
	 */
	public ConfiguradorSEG2() {
		super("Configurador SEG");
		// Closing the window ends the whole JVM, not just the frame.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		tabSeg.addTab("Conexão", aba(pnConexao));
		// Sections stack from top to bottom in argument order inside each tab.
		tabSeg.addTab("Configurações", aba(pnAcesso, pnReleCentral, panelReleExtra, pnSensores));
		tabSeg.addTab("Números", aba(pnNumerosGSM, pnNumerosSMS, pnLimites, pnCSCA));
		tabSeg.addTab("Mensagens", aba(pnMensagens));
		tabSeg.addTab("Teste", aba(pnTeste));
		add(tabSeg);
		// pack must come before setLocationRelativeTo(null) so that the frame is centred at its
		// final size.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * The Controller receives the window before it becomes visible; the test calls this method on
	 * the event thread through invokeAndWait.
	 */
	public static void main(String[] args) {
		ConfiguradorSEG2 segView = new ConfiguradorSEG2();
		new Controller(segView);
		segView.setVisible(true);
	}

	private static JPanel secao(String titulo) {
		// With zero rows the grid grows one row for each label and component pair.
		JPanel secao = new JPanel(new GridLayout(0, 2, 10, 4));
		secao.setBorder(BorderFactory.createTitledBorder(titulo));
		return secao;
	}

	/**
	 * Returns the component itself with the type it was given, so a field initializer can add the
	 * row and keep the component in one expression.
	 */
	private static <T extends JComponent> T linha(JPanel secao, String legenda, T componente) {
		secao.add(new JLabel(legenda));
		secao.add(componente);
		return componente;
	}

	private static JLabel campo(JPanel secao, String legenda) {
		return linha(secao, legenda, new JLabel());
	}

	/**
	 * The empty legend keeps the button in the right-hand column, lined up with the values above
	 * it.
	 */
	private static JButton botao(JPanel secao, String texto) {
		return linha(secao, "", new JButton(texto));
	}

	private static JComponent aba(JPanel... secoes) {
		Box coluna = Box.createVerticalBox();
		for (JPanel secao : secoes)
			coluna.add(secao);
		JPanel aba = new JPanel(new BorderLayout());
		// In the NORTH slot the sections keep their preferred height, and any extra window height
		// stays blank below them.
		aba.add(coluna, BorderLayout.NORTH);
		return aba;
	}

	/**
	 * The getters return the live components, and the test reads and drives the window only
	 * through them.
	 */
	public JTabbedPane getTabSeg() { return tabSeg; }
	public JComboBox<String> getCbxSerial() { return cbxSerial; }
	public JButton getBtConectar() { return btConectar; }
	public JButton getBtAtualizar() { return btAtualizar; }
	public JButton getBtAutoDetectar() { return btAutoDetectar; }
	public JButton getBtLerInformacoes() { return btLerInformacoes; }
	public JLabel getLbStatus() { return lbStatus; }
	public JProgressBar getbarraDbm() { return barraDbm; }
	public JLabel getlbFirmware() { return lbFirmware; }
	public JLabel getLbSenha() { return lbSenha; }
	public JButton getbtEditarSenha() { return btEditarSenha; }
	public JLabel getLbPIN() { return lbPIN; }
	public JButton getbtEditarPIN() { return btEditarPIN; }
	public JLabel getLbTempoAcionamentoReleCentral() { return lbTempoAcionamentoReleCentral; }
	public JLabel getLbVezesAcionamentoReleCentral() { return lbVezesAcionamentoReleCentral; }
	public JLabel getLbEstadoReleCentral() { return lbEstadoReleCentral; }
	public JButton getbtAtuadorCentral() { return btAtuadorCentral; }
	public JPanel getPanelReleExtra() { return panelReleExtra; }
	public JLabel getLbTempoAcionamentoReleExtra() { return lbTempoAcionamentoReleExtra; }
	public JLabel getLbVezesAcionamentoReleExtra() { return lbVezesAcionamentoReleExtra; }
	public JLabel getLbEstadoReleExtra() { return lbEstadoReleExtra; }
	public JButton getBtAtuadorPotencia() { return btAtuadorPotencia; }
	public JLabel getLbTempoAcionamentoSirene() { return lbTempoAcionamentoSirene; }
	public JLabel getLbEstadoAtualSirene() { return lbEstadoAtualSirene; }
	public JLabel getLbTempoAcionamentoCentral() { return lbTempoAcionamentoCentral; }
	public JLabel getLbEstadoAtualCentral() { return lbEstadoAtualCentral; }
	public JLabel getLbTempoDeteccaoLinha() { return lbTempoDeteccaoLinha; }
	public JLabel getLbEstadoAtualLinha() { return lbEstadoAtualLinha; }
	public JLabel getLbNivelTensaoAtual() { return lbNivelTensaoAtual; }
	public JLabel getLbNivelAlertaTensao() { return lbNivelAlertaTensao; }
	public JLabel getLbSireneDisparadaTipoAlerta() { return lbSireneDisparadaTipoAlerta; }
	public JLabel getLbSireneSilenciarTipoAlerta() { return lbSireneSilenciarTipoAlerta; }
	public JLabel getLbCentralArmadaTipoAlerta() { return lbCentralArmadaTipoAlerta; }
	public JLabel getLbCentralDesarmadaTipoAlerta() { return lbCentralDesarmadaTipoAlerta; }
	public JLabel getLbLinhaCortadaTipoAlerta() { return lbLinhaCortadaTipoAlerta; }
	public JLabel getLbLinhaRestauradaTipoAlerta() { return lbLinhaRestauradaTipoAlerta; }
	public JLabel getLbTensaoBaixTipoAlerta() { return lbTensaoBaixTipoAlerta; }
	public JButton getBtEditSensores() { return btEditSensores; }
	public JLabel getLbNumeroGSM1() { return lbNumeroGSM1; }
	public JLabel getLbNumeroGSM2() { return lbNumeroGSM2; }
	public JLabel getLbNumeroGSM3() { return lbNumeroGSM3; }
	public JLabel getLbNumeroGSM4() { return lbNumeroGSM4; }
	public JLabel getLbNumeroGSM5() { return lbNumeroGSM5; }
	public JLabel getLbEncerraCicloaoAtender() { return lbEncerraCicloaoAtender; }
	public JButton getBtEditarNumerosGSM() { return btEditarNumerosGSM; }
	public JLabel getLbNumeroSMS1() { return lbNumeroSMS1; }
	public JLabel getLbNumeroSMS2() { return lbNumeroSMS2; }
	public JLabel getLbNumeroSMS3() { return lbNumeroSMS3; }
	public JLabel getLbNumeroSMS4() { return lbNumeroSMS4; }
	public JLabel getLbNumeroSMS5() { return lbNumeroSMS5; }
	public JLabel getLbHabilitaSMSSemGSM() { return lbHabilitaSMSSemGSM; }
	public JButton getbtEditarNumerosSMS() { return btEditarNumerosSMS; }
	public JLabel getLbQtdeSMS() { return lbQtdeSMS; }
	public JLabel getLbQtdeChamadasem1Hora() { return lbQtdeChamadasem1Hora; }
	public JButton getbtEditarLimites() { return btEditarLimites; }
	public JLabel getLbCSCAValido() { return lbCSCAValido; }
	public JLabel getLbValorCSCA() { return lbValorCSCA; }
	public JButton getbtEditarCSCA() { return btEditarCSCA; }
	public JLabel getLbMensagemAlarmeDisparado() { return lbMensagemAlarmeDisparado; }
	public JLabel getLbMensagemAlarmeSilenciado() { return lbMensagemAlarmeSilenciado; }
	public JLabel getLbMensagemCentralArmada() { return lbMensagemCentralArmada; }
	public JLabel getLbMensagemCentralDesarmada() { return lbMensagemCentralDesarmada; }
	public JLabel getLbMensagemLinhaCortada() { return lbMensagemLinhaCortada; }
	public JLabel getLbMensagemLinhaRestaurada() { return lbMensagemLinhaRestaurada; }
	public JLabel getLbMensagemBateriaBaixa() { return lbMensagemBateriaBaixa; }
	public JButton getbtEditarMensagem() { return btEditarMensagem; }
	public JComboBox<String> getCbxTesteEvento() { return cbxTesteEvento; }
	public JButton getBtTestaEvento() { return btTestaEvento; }
}
