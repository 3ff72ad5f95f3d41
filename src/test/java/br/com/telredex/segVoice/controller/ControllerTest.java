/*
 * Drives the finished window end to end. Each job clicks a button with clica, which queues doClick
 * on the event thread and returns a FutureTask that completes only when the button's action
 * returns. While that action waits in a modal dialog, the test thread finds the dialog with
 * janela, fills it through naFila, and presses OK with confirma or closes a message with mensagem;
 * it then waits on fim. State carries between jobs through the static segView and senha, so each
 * job relies on what earlier jobs left behind.
 */
package br.com.telredex.segVoice.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.telredex.segVoice.view.ConfiguradorSEG2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Os trabalhos do configurador, clicados na janela como o usuário faz, contra o SEG simulado de
 * stubs/ (o comando de teste do README o inicia). Um programa para a suíte toda: a thread de
 * sinal do Controller nunca termina. Os testes seguem a ordem dos nomes, e a senha muda no j07.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControllerTest {

	static final String SUCESSO = "Informações gravadas com sucesso!";
	static ConfiguradorSEG2 segView;
	// senha de fábrica do SEG simulado
	static String senha = "1234";
	// a porta do SEG simulado e uma porta sem nada atrás dela
	static final String[] PORTAS = System.getProperty("gnu.io.rxtx.SerialPorts").split(":");

	@BeforeClass
	public static void iniciaPrograma() throws Exception {
		// main runs on the event thread and this call returns only after the window is built, so
		// getFrames already holds it; index 0 assumes it is the first frame in this JVM.
		SwingUtilities.invokeAndWait(() -> ConfiguradorSEG2.main(new String[0]));
		segView = (ConfiguradorSEG2) Frame.getFrames()[0];
	}

	@Test
	public void j01_iniciaEListaPortas() throws Exception {
		fim(clica(segView.getBtAtualizar()));
		assertEquals("Conexão", segView.getTabSeg().getTitleAt(0));
		assertEquals(2, segView.getCbxSerial().getItemCount());
		assertEquals(PORTAS[0], segView.getCbxSerial().getItemAt(0));
		assertEquals(PORTAS[1], segView.getCbxSerial().getItemAt(1));
		assertTrue(segView.getBtConectar().isEnabled());
	}

	@Test
	public void j02_conecta() throws Exception {
		// Selection changes go through naFila because Swing components belong to the event thread.
		naFila(() -> segView.getCbxSerial().setSelectedItem(PORTAS[1]));
		FutureTask<Void> clique = clica(segView.getBtConectar());
		// The message must be answered before fim is called: the action is blocked in that modal
		// message, so waiting first would only run into the 30-second timeout.
		assertEquals("Não foi possível conectar a porta: " + PORTAS[1], mensagem());
		fim(clique);
		// a porta que não respondeu é fechada e continua na lista
		fim(clica(segView.getBtAtualizar()));
		assertEquals(2, segView.getCbxSerial().getItemCount());

		naFila(() -> segView.getCbxSerial().setSelectedItem(PORTAS[0]));
		clique = clica(segView.getBtConectar());
		// With a wrong password the action shows an error and the button stays "Conectar".
		digitaSenha("0000");
		assertEquals("erro ao validar senha", mensagem());
		fim(clique);
		assertEquals("Conectar", segView.getBtConectar().getText());

		conecta();
		assertEquals("Desconectar", segView.getBtConectar().getText());
		assertEquals("1234", segView.getLbSenha().getText());
		assertEquals("4321", segView.getLbPIN().getText());
		assertEquals("5 ", segView.getLbTempoAcionamentoReleCentral().getText());
		assertEquals("3 ", segView.getLbVezesAcionamentoReleCentral().getText());
		assertEquals("Desacionado", segView.getLbEstadoReleCentral().getText());
		assertTrue(segView.getPanelReleExtra().isVisible());
		assertEquals("10 ", segView.getLbTempoAcionamentoReleExtra().getText());
		assertEquals("2 ", segView.getLbVezesAcionamentoReleExtra().getText());
		assertEquals("30 ", segView.getLbTempoAcionamentoSirene().getText());
		assertEquals("Desacionada", segView.getLbEstadoAtualSirene().getText());
		assertEquals("5 ", segView.getLbTempoAcionamentoCentral().getText());
		assertEquals("Desarmada", segView.getLbEstadoAtualCentral().getText());
		assertEquals("10 ", segView.getLbTempoDeteccaoLinha().getText());
		assertEquals("Estabelecida", segView.getLbEstadoAtualLinha().getText());
		assertEquals("11,5 V", segView.getLbNivelAlertaTensao().getText());
		assertEquals("12,8 V", segView.getLbNivelTensaoAtual().getText());
		// máscaras de fábrica: GSM 0x05, SMS 0x41
		assertEquals(" SMS e GSM", segView.getLbSireneDisparadaTipoAlerta().getText());
		assertEquals("Sem alerta", segView.getLbSireneSilenciarTipoAlerta().getText());
		assertEquals("Somente GSM", segView.getLbCentralArmadaTipoAlerta().getText());
		assertEquals("Somente SMS", segView.getLbTensaoBaixTipoAlerta().getText());
		assertEquals("Não", segView.getLbEncerraCicloaoAtender().getText());
		assertEquals("11999990001", segView.getLbNumeroSMS1().getText());
		assertEquals("11999990002", segView.getLbNumeroSMS2().getText());
		assertEquals("1133330001", segView.getLbNumeroGSM1().getText());
		assertEquals("Não", segView.getLbHabilitaSMSSemGSM().getText());
		assertEquals("10 ", segView.getLbQtdeSMS().getText());
		assertEquals("5 ", segView.getLbQtdeChamadasem1Hora().getText());
		assertEquals("Inválido", segView.getLbCSCAValido().getText());
		assertEquals("SEG: bateria baixa", segView.getLbMensagemBateriaBaixa().getText().trim());
		assertEquals("SEG2.04", segView.getlbFirmware().getText());
		// o modem do SEG ainda não registrou na rede na primeira consulta
		espera(() -> segView.getbarraDbm().getString().equals("Aguarde o registro na rede GSM"));
	}

	@Test
	public void j03_desconecta() throws Exception {
		// Disconnecting opens no dialog, so the click can be awaited at once.
		fim(clica(segView.getBtConectar()));
		assertEquals("Conectar", segView.getBtConectar().getText());
		assertEquals("Não conectado", segView.getbarraDbm().getString());
		conecta();
		assertEquals("Desconectar", segView.getBtConectar().getText());
	}

	@Test
	public void j04_autoDetecta() throws Exception {
		// Disconnecting and clearing the selection leaves auto-detection as the only way PORTAS[0]
		// gets chosen; the password prompt still follows.
		fim(clica(segView.getBtConectar()));
		naFila(() -> segView.getCbxSerial().setSelectedItem(null));
		FutureTask<Void> clique = clica(segView.getBtAutoDetectar());
		digitaSenha(senha);
		fim(clique);
		assertEquals("Porta de comunicação conectada.", segView.getLbStatus().getText());
		assertEquals(PORTAS[0], segView.getCbxSerial().getSelectedItem());
		assertEquals("Desconectar", segView.getBtConectar().getText());
		assertEquals("4321", segView.getLbPIN().getText());
	}

	@Test
	public void j05_leInformacoes() throws Exception {
		// Blanking these first proves the values were read again rather than left over from
		// earlier jobs.
		naFila(() -> {
			segView.getLbPIN().setText("");
			segView.getbarraDbm().setString("");
		});
		fim(clica(segView.getBtLerInformacoes()));
		assertEquals("4321", segView.getLbPIN().getText());
		assertEquals("-73 dBm", segView.getbarraDbm().getString());
	}

	@Test
	public void j06_monitoraSinal() throws Exception {
		// Clearing the string means espera passes only on a fresh update; for level 20, 2000/31
		// truncates to 64 and −113+40 gives −73.
		naFila(() -> segView.getbarraDbm().setString(""));
		// nível 20 do SEG simulado: 20·100/31 % e −113+2·20 dBm, a cada 10 s
		espera(() -> segView.getbarraDbm().getString().equals("-73 dBm"));
		assertEquals(64, segView.getbarraDbm().getValue());
	}

	@Test
	public void j07_alteraSenha() throws Exception {
		// The dialog's first JTextField is its only field, the new password.
		FutureTask<Void> clique = clica(segView.getbtEditarSenha());
		JDialog dialogo = janela();
		naFila(() -> componentes(dialogo, JTextField.class).get(0).setText("abcd"));
		confirma(dialogo);
		assertEquals(SUCESSO, mensagem());
		fim(clique);
		// senha changes only after the save is confirmed, so later conecta calls use the new
		// password.
		senha = "abcd";
		assertEquals("abcd", segView.getLbSenha().getText());
		// o SEG guardou a nova senha: uma nova conexão a pede
		fim(clica(segView.getBtConectar()));
		conecta();
		assertEquals("Desconectar", segView.getBtConectar().getText());
	}

	@Test
	public void j08_alteraPIN() throws Exception {
		// "12a" is expected to fail and leave the PIN at 4321; "98-76" is expected to succeed and
		// show as 9876.
		edita(segView.getbtEditarPIN(), "Erro ao gravar informações, por favor tente novamente.",
				dialogo -> componentes(dialogo, JTextField.class).get(0).setText("12a"));
		assertEquals("4321", segView.getLbPIN().getText());
		edita(segView.getbtEditarPIN(), SUCESSO, dialogo -> componentes(dialogo, JTextField.class).get(0).setText("98-76"));
		assertEquals("9876", segView.getLbPIN().getText());
		// A PIN change must neither drop the connection nor change the password.
		assertEquals("Desconectar", segView.getBtConectar().getText());
		assertEquals(senha, segView.getLbSenha().getText());
	}

	@Test
	public void j09_releCentral() throws Exception {
		edita(segView.getbtAtuadorCentral(), SUCESSO, dialogo -> {
			// Spinners come back in row order, time then count; 200 fits the 0..255 range.
			componentes(dialogo, JSpinner.class).get(0).setValue(7);
			componentes(dialogo, JSpinner.class).get(1).setValue(200);
		});
		assertEquals("7 ", segView.getLbTempoAcionamentoReleCentral().getText());
		assertEquals("200 ", segView.getLbVezesAcionamentoReleCentral().getText());
	}

	@Test
	public void j10_relePotencia() throws Exception {
		edita(segView.getBtAtuadorPotencia(), SUCESSO, dialogo -> {
			componentes(dialogo, JSpinner.class).get(0).setValue(12);
			componentes(dialogo, JSpinner.class).get(1).setValue(6);
		});
		assertEquals("12 ", segView.getLbTempoAcionamentoReleExtra().getText());
		assertEquals("6 ", segView.getLbVezesAcionamentoReleExtra().getText());
		assertEquals("7 ", segView.getLbTempoAcionamentoReleCentral().getText());
	}

	@Test
	public void j11_sensoresEAlertas() throws Exception {
		edita(segView.getBtEditSensores(), SUCESSO, dialogo -> {
			List<JSpinner> tempos = componentes(dialogo, JSpinner.class);
			tempos.get(0).setValue(40);
			tempos.get(1).setValue(6);
			tempos.get(2).setValue(15);
			// Index 120 reads "12,0 V", because 120/10 is 12 and 120%10 is 0.
			componentes(dialogo, JComboBox.class).get(0).setSelectedIndex(120);
			// por evento: GSM, SMS
			List<JCheckBox> alertas = componentes(dialogo, JCheckBox.class);
			for (int f = 0; f < alertas.size(); f++)
				alertas.get(f).setSelected(f == 2 || f == 5 || f == 12 || f == 13);
		});
		assertEquals("40 ", segView.getLbTempoAcionamentoSirene().getText());
		assertEquals("6 ", segView.getLbTempoAcionamentoCentral().getText());
		assertEquals("15 ", segView.getLbTempoDeteccaoLinha().getText());
		assertEquals("12,0 V", segView.getLbNivelAlertaTensao().getText());
		assertEquals("Sem alerta", segView.getLbSireneDisparadaTipoAlerta().getText());
		assertEquals("Somente GSM", segView.getLbSireneSilenciarTipoAlerta().getText());
		assertEquals("Somente SMS", segView.getLbCentralArmadaTipoAlerta().getText());
		assertEquals("Sem alerta", segView.getLbCentralDesarmadaTipoAlerta().getText());
		assertEquals(" SMS e GSM", segView.getLbTensaoBaixTipoAlerta().getText());
	}

	@Test
	public void j12_numerosGSM() throws Exception {
		edita(segView.getBtEditarNumerosGSM(), SUCESSO, dialogo -> {
			// Fields 0 and 4 are numbers 1 and 5; the dialog's only checkbox is the end-cycle
			// option.
			componentes(dialogo, JTextField.class).get(0).setText("21900001111");
			componentes(dialogo, JTextField.class).get(4).setText("21900005555");
			componentes(dialogo, JCheckBox.class).get(0).setSelected(true);
		});
		assertEquals("21900001111", segView.getLbNumeroGSM1().getText());
		assertEquals("21900005555", segView.getLbNumeroGSM5().getText());
		assertEquals("Sim", segView.getLbEncerraCicloaoAtender().getText());
		assertEquals("11999990001", segView.getLbNumeroSMS1().getText());
	}

	@Test
	public void j13_numerosSMS() throws Exception {
		edita(segView.getbtEditarNumerosSMS(), SUCESSO, dialogo -> {
			componentes(dialogo, JTextField.class).get(1).setText("31988887777");
			componentes(dialogo, JCheckBox.class).get(0).setSelected(true);
		});
		assertEquals("11999990001", segView.getLbNumeroSMS1().getText());
		assertEquals("31988887777", segView.getLbNumeroSMS2().getText());
		assertEquals("Sim", segView.getLbHabilitaSMSSemGSM().getText());
		assertEquals("21900001111", segView.getLbNumeroGSM1().getText());
	}

	@Test
	public void j14_limites() throws Exception {
		edita(segView.getbtEditarLimites(), SUCESSO, dialogo -> {
			// 250 is above 127, so this checks the signed byte round trip through LimiteDialog.
			componentes(dialogo, JSpinner.class).get(0).setValue(250);
			componentes(dialogo, JSpinner.class).get(1).setValue(3);
		});
		assertEquals("250 ", segView.getLbQtdeSMS().getText());
		assertEquals("3 ", segView.getLbQtdeChamadasem1Hora().getText());
		assertEquals("Sim", segView.getLbHabilitaSMSSemGSM().getText());
	}

	@Test
	public void j15_mensagens() throws Exception {
		edita(segView.getbtEditarMensagem(), SUCESSO,
				dialogo -> componentes(dialogo, JTextField.class).get(6).setText("Bateria baixa, atenção"));
		assertEquals("Bateria baixa, atencao", segView.getLbMensagemBateriaBaixa().getText().trim());
		assertEquals(50, segView.getLbMensagemBateriaBaixa().getText().length());
		assertEquals("SEG: alarme disparado", segView.getLbMensagemAlarmeDisparado().getText().trim());
	}

	@Test
	public void j16_csca() throws Exception {
		edita(segView.getbtEditarCSCA(), SUCESSO,
				dialogo -> componentes(dialogo, JTextField.class).get(0).setText(" +551199999999 "));
		assertEquals("Válido", segView.getLbCSCAValido().getText());
		assertEquals("+551199999999", segView.getLbValorCSCA().getText().trim());
	}

	@Test
	public void j17_testaEvento() throws Exception {
		// Index 6 of the combo built from EVENTOS is "Bateria baixa", the name the result message
		// must quote.
		naFila(() -> segView.getCbxTesteEvento().setSelectedIndex(6));
		FutureTask<Void> clique = clica(segView.getBtTestaEvento());
		String mensagem = mensagem();
		fim(clique);
		assertTrue(mensagem, mensagem.contains("\"Bateria baixa\"") && mensagem.contains("enviado com sucesso"));
	}

	@Test
	public void j18_naoConectado() throws Exception {
		fim(clica(segView.getBtConectar()));
		// Switching away from tab 0 lets the assertion below show that the window returned to it.
		naFila(() -> segView.getTabSeg().setSelectedIndex(2));
		FutureTask<Void> clique = clica(segView.getbtEditarLimites());
		assertEquals("O Seg ainda não está conectado, verifique opção \"Conexão\"", mensagem());
		fim(clique);
		assertEquals(0, segView.getTabSeg().getSelectedIndex());
	}

	interface Preenche {
		void em(JDialog dialogo);
	}

	/** Abre o diálogo do botão, preenche-o, dá OK e confere a mensagem que vem em seguida. */
	static void edita(AbstractButton botao, String mensagemEsperada, Preenche preenche) throws Exception {
		FutureTask<Void> clique = clica(botao);
		JDialog dialogo = janela();
		// confirma then closes the dialog, so the action goes on to show its result message, which
		// mensagem reads and closes.
		naFila(() -> preenche.em(dialogo));
		confirma(dialogo);
		assertEquals(mensagemEsperada, mensagem());
		fim(clique);
	}

	static void conecta() throws Exception {
		FutureTask<Void> clique = clica(segView.getBtConectar());
		digitaSenha(senha);
		fim(clique);
	}

	/** Clica pela fila de eventos, como o usuário; o clique termina quando a ação termina. */
	static FutureTask<Void> clica(AbstractButton botao) {
		// With a null result, get returns once doClick returns, and that includes any modal dialog
		// the action opened and waited on.
		FutureTask<Void> clique = new FutureTask<Void>(botao::doClick, null);
		// invokeLater, not invokeAndWait, keeps the test thread free to answer the dialogs the
		// action opens, while the modal loop keeps the event thread serving naFila.
		SwingUtilities.invokeLater(clique);
		return clique;
	}

	static void fim(FutureTask<Void> clique) throws Exception {
		// A click that has not finished within 30 seconds fails with TimeoutException.
		clique.get(30, TimeUnit.SECONDS);
	}

	static void naFila(Runnable acao) throws Exception {
		// Blocks until the action has run on the event thread; calling it from the event thread
		// itself would throw.
		SwingUtilities.invokeAndWait(acao);
	}

	static void espera(Supplier<Boolean> condicao) throws Exception {
		// Polls up to 150 times at 100 ms, about 15 seconds, which covers one 10-second signal
		// update; the final assert reports a condition that is still false.
		for (int t = 0; t < 150 && !condicao.get(); t++)
			Thread.sleep(100);
		assertTrue(condicao.get());
	}

	/** A janela modal que a ação abriu: um diálogo de edição ou uma mensagem. */
	static JDialog janela() throws Exception {
		// Up to 200 polls at 100 ms, about 20 seconds; disposed dialogs are skipped because they
		// no longer show.
		for (int t = 0; t < 200; t++) {
			for (Window janela : Window.getWindows())
				if (janela instanceof JDialog && janela.isShowing())
					return (JDialog) janela;
			Thread.sleep(100);
		}
		throw new AssertionError("nenhuma janela aberta");
	}

	static void confirma(JDialog dialogo) throws Exception {
		naFila(() -> {
			// Finds the button by its "OK" text, the caption EdicaoDialog uses.
			for (JButton botao : componentes(dialogo, JButton.class))
				if (botao.getText().equals("OK"))
					botao.doClick();
		});
	}

	/** Fecha a mensagem aberta e devolve o seu texto. */
	static String mensagem() throws Exception {
		// The message boxes are JOptionPane dialogs, and setting the pane's value closes the
		// dialog the same way its OK button would.
		JOptionPane painel = componentes(janela(), JOptionPane.class).get(0);
		naFila(() -> painel.setValue(JOptionPane.OK_OPTION));
		// For the password prompt the message is the JPasswordField, so the returned text is only
		// its toString.
		return String.valueOf(painel.getMessage());
	}

	static void digitaSenha(String senha) throws Exception {
		JDialog janela = janela();
		naFila(() -> componentes(janela, JPasswordField.class).get(0).setText(senha));
		// Closing the prompt with OK_OPTION is what submits the password, because
		// showConfirmDialog then returns OK_OPTION.
		mensagem();
	}

	static <T extends Component> List<T> componentes(Container raiz, Class<T> tipo) {
		// Walks depth-first in add order, so list indices follow the order the rows were added. It
		// also descends into composite components, so a JSpinner's editor text field would count
		// among JTextField results.
		List<T> lista = new ArrayList<T>();
		for (Component componente : raiz.getComponents()) {
			if (tipo.isInstance(componente))
				lista.add(tipo.cast(componente));
			if (componente instanceof Container)
				lista.addAll(componentes((Container) componente, tipo));
		}
		return lista;
	}
}
