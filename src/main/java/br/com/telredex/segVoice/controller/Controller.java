/*
 * Configures a serial-connected alarm device from a desktop window: it wires the view's buttons to
 * actions, reads the device's 563-byte configuration block, splits it into the labels shown in the
 * view, and writes edited values back through SegVoiceComm with the stored password. A session
 * starts with connect or auto-detect, which call recebeConfiguracoes; that asks for the password
 * until a read succeeds, then saves the block in configuracao and calls parserConfigurações. Each
 * edit action opens a modal dialog seeded from view labels or from bytes of configuracao, sends
 * the result, and re-reads the configuration after a successful write. A background thread polls
 * the signal level every ten seconds while a device is connected and a password is set. Edit
 * actions index into configuracao, which holds data only after a successful read.
 */
package br.com.telredex.segVoice.controller;

import br.com.telredex.segVoice.comm.SegVoiceComm;
import br.com.telredex.segVoice.dialogs.AtuadorDialog;
import br.com.telredex.segVoice.dialogs.LimiteDialog;
import br.com.telredex.segVoice.dialogs.MensagensDialog;
import br.com.telredex.segVoice.dialogs.NumerosDialog;
import br.com.telredex.segVoice.dialogs.SensorDialog;
import br.com.telredex.segVoice.dialogs.ValorDialog;
import br.com.telredex.segVoice.util.Util;
import br.com.telredex.segVoice.view.ConfiguradorSEG2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

public class Controller {
    SegVoiceComm segComm = null;
    ConfiguradorSEG2 segView = null;
	Util util = null;
	/**
	 * Password sent with every device command; empty means no successful read yet, and the signal
	 * polling skips work while it is empty.
	 */
	String senha = "";
	private static String MSG_SUCESSO_GRAVACAO = "Informações gravadas com sucesso!";
	private static String MSG_ERRO_GRAVACAO = "Erro ao gravar informações, por favor tente novamente.";

	/**
	 * Exact length of a valid configuration reply; recebeConfiguracoes and parserConfigurações
	 * reject any other length. The parser's slices add up to it: 4+3+4+2+2+2+2+2+164+21+350+7 =
	 * 563.
	 */
	public final  int CONFIG_SIZE = 563;
	/**
	 * Time and count for whichever relay is being edited, shared by both relay editors and
	 * replaced by the dialog's result.
	 */
	private int[] atuador = new int[2];
	/**
	 * Six bytes for SensorDialog: three times taken from view labels, then bytes 17, 19 and 20 of
	 * configuracao.
	 */
	private byte[] sensores = new byte[6];

    public Controller(ConfiguradorSEG2 segView) {
    	this.segView = segView;
    	// segComm must exist before AtualizaPortas runs below, because that method asks it for the
    	// port list.
    	this.segComm = new SegVoiceComm();
		util = new Util(this);
		this.bindEvents();
    	AtualizaPortas();
    	System.out.println("teste1");
    	this.segView.getbarraDbm().setStringPainted(true);
    	this.segView.getbarraDbm().setString("Não conectado");
    	// Polling starts only after the signal bar is set up. Minimum priority lets the endless
    	// loop yield to other threads.
    	this.dbmThread  =new Thread(new DbmRunnable(),"Dbm thread");
    	this.dbmThread.setPriority(Thread.MIN_PRIORITY);
    	this.dbmThread.start();
    }
    
    public Util getUtil(){
    	return this.util;
    }
    
    public void setSenha(String senha){
    	this.senha = senha;
    }
    
    /**
     * Port, refresh and auto-detect buttons work without a device. Every edit or read button first
     * passes dispositivoConectado, so no command is sent while the port is closed.
     */
    private void bindEvents(){
    	if(segView == null){
    		System.out.println(" view esta nulo");
    		return;
    	}
    	this.segView.getBtConectar().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			conectarAction();
    		}
    	});
    	this.segView.getBtAtualizar().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			AtualizaPortas();
    		}
    	});
    	this.segView.getBtAutoDetectar().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			AutoDetectar();
    		}
    	});
    	
    	this.segView.getbtEditarSenha().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarSenha();
    		}
    	});
    	
    	this.segView.getbtEditarPIN().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarPIN();
    		}
    	});
    	
    	this.segView.getbtAtuadorCentral().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarAtuadorCentral();
    		}
    	});
    	
    	this.segView.getBtAtuadorPotencia().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarAtuadorPotencia();
    		}
    	});
    	
    	this.segView.getBtEditSensores().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarSensores();
    		}
    	});
    	
    	this.segView.getBtEditarNumerosGSM().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarNumerosGSM();
    		}
    	});
    	
    	this.segView.getbtEditarNumerosSMS().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarNumerosSMS();
    		}
    	});
    	
    	this.segView.getbtEditarLimites().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarLimites();
    		}
    	});
    	
    	this.segView.getbtEditarMensagem().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarMensagens();
    		}
    	});
    	
    	this.segView.getbtEditarCSCA().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				EditarCSCA();
    		}
    	});
    	
    	this.segView.getBtTestaEvento().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			if(dispositivoConectado())
    				TestaEvento();
    		}
    	});
    	
    	this.segView.getBtLerInformacoes().addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt){
    			// Re-reads the whole block and then refreshes the signal bar, so the labels and
    			// signal shown both match the device.
    			if(dispositivoConectado()){
	    			recebeConfiguracoes();
	    			atualizaDbm();
    			}
    		}
    	});
    	
    }
    /**
     * On failure it shows an error and selects tab 0, the tab the message points to, before
     * returning false.
     */
    private boolean dispositivoConectado(){
    	if(!segComm.isDeviceConnected()){
		    util.mensagemErro("O Seg ainda não está conectado, verifique opção \"Conexão\"");
		    segView.getTabSeg().setSelectedIndex(0);
		    return false;
    	}
    	return true;
    }
    
    /**
     * Turns the selected index n into a single-bit mask 2^n, cast to a byte.
     */
    private void TestaEvento(){
    	byte [] comando = new byte[1];
    	int opcao = segView.getCbxTesteEvento().getSelectedIndex();
    	double numeroOpcao = 2;
    	// Worked values: index 0 gives 1, index 3 gives 8, index 7 gives 128, which is -128 as a
    	// byte. Index 8 gives 256, which narrows to 0. No selection gives index -1, so pow returns
    	// 0.5, which narrows to 0. Both zero cases are filtered out below.
    	comando[0] = (byte)Math.pow(numeroOpcao,opcao);
		
		if(comando[0]!=0)
			if(segComm.testaEvento(comando,this.senha)){
			
				util.mensagemInfo("<html>O evento de teste \""+segView.getCbxTesteEvento().getSelectedItem()+"\", \r\n "+
								  "foi enviado com sucesso. \r\n <b> Importante</b> a chegada de  SMS pode demorar alguns minutos.</html>");
				System.out.println("teste enviado : "+opcao);
			}else{
				util.mensagemErro(MSG_ERRO_GRAVACAO);
				System.out.println("erro ao enviar teste :"+opcao);
			}
    }
    
    private void EditarCSCA(){
    	ValorDialog dialogo = new ValorDialog(segView,"CSCA",true);
    	dialogo.setVisible(true);
    	
    	String novoValor = dialogo.getValor();
    	// apaga os espaços
    	novoValor = novoValor.trim();
    	if(novoValor.length()<21){
    		// Only lengths 0 to 20 pass, matching the 20-byte value slot that getCSCA reads. The
    		// value goes through util.stuffField with width 20 before it is sent.
    		if(this.segComm.gravaCSCA(util.stuffField(novoValor,20), this.senha)){
    			System.out.println("CSCA gravado");
    			util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
    			recebeConfiguracoes();
    			
    		}
    	}else
			System.out.println("erro pin");
		
    }
    /**
     * Seeds the dialog with the seven current message labels in the order getTXTSMS fills them.
     * After accents are removed, each message is sent as a separate 51-byte record. All seven
     * writes are tried even if one fails, and a single success or error message covers the whole
     * set.
     */
    private void EditarMensagens(){
    	String mensagens[] = new String[7];
    	boolean sucesso = true;
    	mensagens[0] = this.segView.getLbMensagemAlarmeDisparado().getText();
    	mensagens[1] = this.segView.getLbMensagemAlarmeSilenciado().getText();
    	mensagens[2] = this.segView.getLbMensagemCentralArmada().getText();
    	mensagens[3] = this.segView.getLbMensagemCentralDesarmada().getText();
    	mensagens[4] = this.segView.getLbMensagemLinhaCortada().getText();
    	mensagens[5] = this.segView.getLbMensagemLinhaRestaurada().getText();
    	mensagens[6] = this.segView.getLbMensagemBateriaBaixa().getText();
    	
    	MensagensDialog dialogo = new MensagensDialog(segView,mensagens,true);
    	dialogo.setVisible(true);
    	mensagens = dialogo.getValor();
    	if(mensagens==null)
    		return;
    	
    	// removendo os acentos
		mensagens[0] = util.removeAcentos(mensagens[0]);
		mensagens[1] = util.removeAcentos(mensagens[1]);
		mensagens[2] = util.removeAcentos(mensagens[2]);
		mensagens[3] = util.removeAcentos(mensagens[3]);
		mensagens[4] = util.removeAcentos(mensagens[4]);
		mensagens[5] = util.removeAcentos(mensagens[5]);
		mensagens[6] = util.removeAcentos(mensagens[6]);
		
    	// One buffer serves all seven writes. Byte 0 and bytes 1 to 50 are overwritten on every
    	// pass, so nothing carries over from the previous message.
    	byte []mensagemB = new byte[51];
    	
    	for(int f=0;f<7;f++){
    		int iteracao = (f+1);
    		// First byte of the text "1".."7", which is the message number as a digit character.
    		// It is always one digit because f stays below 7.
    		mensagemB[0] = (iteracao+"").getBytes()[0];
			System.arraycopy(util.stuffField(mensagens[f], 50),0,mensagemB,1,50);
    		if(this.segComm.gravaMensagemSMS(mensagemB, this.senha)){
    			System.out.println("Mensagem "+(iteracao)+" gravada com sucesso");
    		}else{
    			sucesso = false;
    			System.out.println("Erro ao gravar mensagem "+(iteracao)+"");
    		}
    	}
    	if(sucesso){
    		recebeConfiguracoes();
    		util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
    	}
    	else
    		util.mensagemErro(MSG_ERRO_GRAVACAO);
    	
    }
    
    private void EditarLimites(){
    	byte limites [] = new byte[2];
    	// Offsets 183 and 184 are bytes 162 and 163 of the alert block that starts at 21.
    	// getNumerosAlertas shows them as the SMS count and the calls-per-hour limit.
    	limites[0] = this.configuracao[183];
    	limites[1] = this.configuracao[184];
    	LimiteDialog dialogo = new LimiteDialog(segView,limites, true);
    	dialogo.setVisible(true);
    	limites = dialogo.getValor();
    	if(limites!=null)
    		if(this.segComm.gravaLimitesGSMSMS(limites, this.senha)){
    			util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
    			recebeConfiguracoes();
    		}else{
    			util.mensagemErro(MSG_ERRO_GRAVACAO);
    			System.out.println("erro gravar limites");
    		}
    }
    
    private void EditarNumerosSMS(){
		// Five numbers, each in a 16-byte slot at 0, 16, 32, 48 and 64, the same slot size
		// getNumerosAlertas reads.
		byte [] numeros = new byte[80];
		boolean sucesso = true;
		byte tipoEnvioSMS = 0;
		String [] numerosSMS = new String[5];
		numerosSMS[0] = this.segView.getLbNumeroSMS1().getText();
		numerosSMS[1] = this.segView.getLbNumeroSMS2().getText();
		numerosSMS[2] = this.segView.getLbNumeroSMS3().getText();
		numerosSMS[3] = this.segView.getLbNumeroSMS4().getText();
		numerosSMS[4] = this.segView.getLbNumeroSMS5().getText();
		
		// Byte 182 is byte 161 of the alert block, shown by getNumerosAlertas as the
		// send-SMS-without-GSM flag. 0x55 (85) means on; the checkbox maps back to 0x55 or 0x00.
		tipoEnvioSMS =  this.configuracao[182];
		
		boolean selecionado = ((tipoEnvioSMS&0xFF)==85);
		
		NumerosDialog dialogo = new NumerosDialog(this.segView,numerosSMS,selecionado,"SMS",true);
		dialogo.setVisible(true);
		numerosSMS = dialogo.getValor();
		if(numerosSMS == null)			
			return;
		
		System.arraycopy(util.stuffField(numerosSMS[0], 16),0,numeros,0,16);
		System.arraycopy(util.stuffField(numerosSMS[1], 16),0,numeros,16,16);
		System.arraycopy(util.stuffField(numerosSMS[2], 16),0,numeros,32,16);
		System.arraycopy(util.stuffField(numerosSMS[3], 16),0,numeros,48,16);
		System.arraycopy(util.stuffField(numerosSMS[4], 16),0,numeros,64,16);
		// grava o tipo de envio SMS 
		if(dialogo.isCheckSelecionado())
			tipoEnvioSMS = (byte)0x55;
		else
			tipoEnvioSMS = (byte)0x00;
		
		
		if(numerosSMS!=null){	
			 // The type is written before the numbers. sucesso ends false if either write fails,
			 // and configuracao is re-read only when the numbers write succeeds.
			 if(this.segComm.gravaTipoSMS(tipoEnvioSMS, this.senha)){
				System.out.println("tipo ligação sms");
				sucesso = true;
			}else{
				System.out.println("erro ao gravar tipo envio sms");
				sucesso = false;
			}
			
			if(this.segComm.gravaNumerosSMS(numeros, this.senha)){
				recebeConfiguracoes();
				System.out.println("numeros sms gravados");
			}else{
				sucesso = false;
				System.out.println("erro atuador central");
			}
			if(sucesso)
				util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
			else
				util.mensagemErro(MSG_ERRO_GRAVACAO);
		}
    }
    
    private void EditarNumerosGSM(){
    
		byte []numeros = new byte[80];
		boolean sucesso= true;
		
		// numerosGSM and tipoLigacaoGSM are fields, so the last values edited stay on the
		// controller after the dialog closes.
		this.numerosGSM = new String[5];
		this.numerosGSM[0] = this.segView.getLbNumeroGSM1().getText().trim();
		this.numerosGSM[1] = this.segView.getLbNumeroGSM2().getText().trim();
		this.numerosGSM[2] = this.segView.getLbNumeroGSM3().getText().trim();
		this.numerosGSM[3] = this.segView.getLbNumeroGSM4().getText().trim();
		this.numerosGSM[4] = this.segView.getLbNumeroGSM5().getText().trim();
		
		// Byte 21 is the first byte of the alert block. getNumerosAlertas shows it as the
		// end-cycle-on-answer flag, where 48 (0x30) means "Sim". Here 0x30 checks the box and 0x31
		// clears it.
		this.tipoLigacaoGSM =  this.configuracao[21];
		//0x31 = cir  0x30 = voip
		boolean selecionado = ((tipoLigacaoGSM&0xFF)==0x30);
		NumerosDialog dialogo = new NumerosDialog(this.segView,numerosGSM,selecionado,"GSM",true);
		dialogo.setVisible(true);
		numerosGSM = dialogo.getValor();
		if(numerosGSM == null)			
			return;
		
		System.arraycopy(util.stuffField(numerosGSM[0], 16),0,numeros,0,16);
		System.arraycopy(util.stuffField(numerosGSM[1], 16),0,numeros,16,16);
		System.arraycopy(util.stuffField(numerosGSM[2], 16),0,numeros,32,16);
		System.arraycopy(util.stuffField(numerosGSM[3], 16),0,numeros,48,16);
		System.arraycopy(util.stuffField(numerosGSM[4], 16),0,numeros,64,16);
		// grava tipo de ligação gsm
		if(dialogo.isCheckSelecionado())
			tipoLigacaoGSM = 0x30;
		else
			tipoLigacaoGSM = 0x31;
		
		if(numerosGSM!=null){	
			 // Same write order and success rules as EditarNumerosSMS: type first, then the
			 // 80-byte number block, then one message for both writes.
			 if(this.segComm.gravaTipoGSM(tipoLigacaoGSM, this.senha)){
				System.out.println("tipo ligação gsm");
				sucesso = true;
			}else{
				System.out.println("erro ao gravar tipo ligacao gsm");
				sucesso = false;
			}
			if(this.segComm.gravaNumerosGSM(numeros, this.senha)){
				recebeConfiguracoes();
				System.out.println("numeros gsm gravados");
			}else{
				sucesso = false;
				System.out.println("erro atuador central");
			}
			if(sucesso)
				util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
			else
				util.mensagemErro(MSG_ERRO_GRAVACAO);
		}
    }
    
    private void EditarSensores(){
    	// The labels hold text such as "30 " from the parser, so trim is needed before parsing.
    	// Non-numeric text throws NumberFormatException here.
    	int tempoSirene = Integer.parseInt(this.segView.getLbTempoAcionamentoSirene().getText().trim());
		int tempoCentral = Integer.parseInt(this.segView.getLbTempoAcionamentoCentral().getText().trim());
		int tempoTelefone = Integer.parseInt(this.segView.getLbTempoDeteccaoLinha().getText().trim());
		this.sensores = new byte[6];
		// The cast keeps only the low 8 bits. For example, 300 becomes 44, and values from 0 to
		// 255 survive unchanged.
		this.sensores[0] = (byte)tempoSirene;
		this.sensores[1] = (byte)tempoCentral;
		this.sensores[2] = (byte)tempoTelefone;
		//pega estado default do sensor
		this.sensores[3] = this.configuracao[17];
		this.sensores[4] = this.configuracao[19];
		this.sensores[5] = this.configuracao[20];
		
		// This dialog also receives the controller itself, unlike the other dialogs.
		SensorDialog dialogo = new SensorDialog(this,this.segView,this.sensores,true);
		dialogo.setVisible(true);
		this.sensores = dialogo.getValor();
		if(sensores!=null)
			if(this.segComm.gravaSensores(this.sensores, this.senha)){
				util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
				recebeConfiguracoes();
			}else{
				util.mensagemErro(MSG_ERRO_GRAVACAO);
				System.out.println("erro atuador central");
			}
    }
    
    private void EditarAtuadorCentral(){
    
		// getAlarmeRele fills these labels as a number plus a space, hence the trim. A null dialog
		// result skips the write.
		int tempo = Integer.parseInt(this.segView.getLbTempoAcionamentoReleCentral().getText().trim());
		int vezes = Integer.parseInt(this.segView.getLbVezesAcionamentoReleCentral().getText().trim());
		this.atuador[0] = tempo;
		this.atuador[1] = vezes;
		AtuadorDialog dialogo = new AtuadorDialog(this.segView,this.atuador,true);
		dialogo.setVisible(true);
		this.atuador = dialogo.getValor();
		if(atuador!=null)
			if(this.segComm.gravaAtuadorCentral(this.atuador[0], this.atuador[1], this.senha)){
				util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
				recebeConfiguracoes();
			}else{
				util.mensagemErro(MSG_ERRO_GRAVACAO);
				System.out.println("erro atuador central");
			}
    
    }
    
    private void EditarAtuadorPotencia(){
    
		// These labels are filled only when the device reports the extra relay (byte 7 equal to
		// 85); otherwise they keep their earlier text.
		int tempo = Integer.parseInt(this.segView.getLbTempoAcionamentoReleExtra().getText().trim());
		int vezes = Integer.parseInt(this.segView.getLbVezesAcionamentoReleExtra().getText().trim());
		this.atuador[0] = tempo;
		this.atuador[1] = vezes;
		AtuadorDialog dialogo = new AtuadorDialog(this.segView,this.atuador,true);
		dialogo.setVisible(true);
		this.atuador = dialogo.getValor();
		if(atuador!=null)
			if(this.segComm.gravaAtuadorRelePotencia(this.atuador[0], this.atuador[1], this.senha)){
				util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
				recebeConfiguracoes();
			}else{
				util.mensagemErro(MSG_ERRO_GRAVACAO);
				System.out.println("erro atuador potencia");
			}
    
    }
    
    private  void EditarPIN(){
    	ValorDialog dialogo = new ValorDialog(segView,"PIN",true);
    	dialogo.setVisible(true);
    	
    	String novoValor = dialogo.getValor();
    	// Keeps only the digits, so "12-34" becomes "1234" and is accepted, while "123" fails the
    	// length check and shows the error message.
    	novoValor = novoValor.replaceAll("\\D+",""); 
    	if(novoValor.length()==4){
    		if(this.segComm.gravaPIN(novoValor, this.senha)){
    			util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
    			recebeConfiguracoes();
    		}
    	}else{
    			util.mensagemErro(MSG_ERRO_GRAVACAO);
    			System.out.println("erro pin");
    	}
    }
    
    /**
     * The old password authorizes the change. senha is replaced only after the device accepts the
     * write, so later commands use the password the device now expects.
     */
    private void EditarSenha(){
    	ValorDialog dialogo = new ValorDialog(segView,"senha",true);
    	dialogo.setVisible(true);
    	
    	String novoValor = dialogo.getValor();
    	if(novoValor.length()==4){
	    	//Mudando no hardware
	    	if(this.segComm.gravaSenha(novoValor, this.senha)){
	    		
	    		this.senha = novoValor;
    			util.mensagemInfo(MSG_SUCESSO_GRAVACAO);
    			recebeConfiguracoes();
    			
	    	}else{
	    		util.mensagemErro(MSG_ERRO_GRAVACAO);
	    	}
    	}
    }
    
	private void conectarAction(){
	    // Acts as a toggle. Disconnecting also clears senha and senhaAutenticada, so the next
	    // connection asks for the password again.
	    if(segComm.isDeviceConnected()){
	    	segComm.close();
    		changeButtons(true);
    		segView.getbarraDbm().setString("Não conectado");
    		senha = "";
    		senhaAutenticada = false;
    		this.segView.getbarraDbm().setValue(0);
	    }else{
    		String porta = (String) segView.getCbxSerial().getSelectedItem();
	    	if((porta!=null)&&(!porta.trim().equals(""))){//conectando na porta selecionada
	    		if(segComm.conectar(porta)){//conexão ok
	    			changeButtons(false);
	    			// Connecting only opens the port; recebeConfiguracoes then asks for and checks
	    			// the password, and it closes the port again if the reply is rejected.
	    			recebeConfiguracoes();
	    		}else{//erro ao conectar na porta
	    			util.mensagemErro("Não foi possível conectar a porta: "+porta);
	    		}
	
    		}
    	}
    }
    private void AtualizaPortas(){
    	// The list is cleared first so repeated refreshes do not add duplicates. An empty or null
    	// port list disables the connect button.
    	segView.getCbxSerial().removeAllItems();
    	if(segComm!=null){
	        Vector portlist = segComm.getPortList();
	        if((portlist == null)||(portlist.isEmpty())){
	        	segView.getBtConectar().setEnabled(false);
	        }else{
	        	segView.getBtConectar().setEnabled(true);
	        	//Carregando os itens na tela
	        	Iterator it = portlist.iterator();
	        	while(it.hasNext()){
	        		segView.getCbxSerial().addItem((String)it.next());
	        	}
	
	        }
    	}
    }
    
    /**
     * On success it behaves like a manual connect, then also refreshes the signal bar and selects
     * the detected port in the combo box, which changeButtons has just disabled. On failure
     * nothing changes.
     */
    private void AutoDetectar(){
    	if(segComm.autodetectarPorta()){
    		changeButtons(false);
    		segView.getLbStatus().setText("Porta de comunicação conectada.");
    		recebeConfiguracoes();
    		atualizaDbm();
    		// atualizando o jcombo box com a porta deconctada
    		segView.getCbxSerial().setSelectedItem(segComm.getPort());
    	}
    }
	
	/**
	 * Once true, recebeConfiguracoes reuses senha without asking again; only a disconnect through
	 * conectarAction clears it.
	 */
	boolean senhaAutenticada = false;
    
    /**
     * The device's reply decides whether the password is accepted. Only a reply of exactly
     * CONFIG_SIZE bytes stores the password, parses the block and marks the session authenticated.
     * A null or short reply shows an error, closes the port and restores the disconnected buttons.
     */
    private void recebeConfiguracoes(){
		boolean senhaValida  = false;// vai ate true quando receber a senha
		
		byte [] retorno = null;
		String edtSenha = "";
		// pegando a senha do configurador
		if(senhaAutenticada){
			edtSenha = this.senha;
		}else if(!senhaValida){
		    edtSenha = util.getSenha();
		    senhaValida = util.validaSenha(edtSenha);
		}
		// getBytes() encodes the password with the platform default charset.
		retorno = segComm.getConfiguracoes(CONFIG_SIZE,edtSenha.getBytes());//byte[563] se tudo der certo;
		if((retorno!=null)&&(retorno.length==CONFIG_SIZE)){
			setSenha(edtSenha);
			parserConfigurações(retorno);
			senhaAutenticada = true;
		}else{
			util.mensagemErro("erro ao validar senha");
			segComm.close();
			changeButtons(true);
		}
    }
    
	/**
	 * Most recent full configuration block. Edit methods read fixed offsets from it (17, 19, 20,
	 * 21, 182, 183, 184), so it must hold a successful read before any edit.
	 */
	byte [] configuracao = null;
	String [] numerosGSM = new String[5];
	byte tipoLigacaoGSM = 0;
	private void parserConfigurações(byte [] retorno){
		for(int f=0;f<retorno.length;f++)
				System.out.print(" "+retorno[f]);
		byte temp []  = null;

		try{
			if(retorno.length == CONFIG_SIZE){
				this.configuracao = retorno;
				temp = new byte[4];
				System.arraycopy(retorno,0,temp,0,4);
				getPIN(temp);
				
				temp = new byte[3];
				System.arraycopy(retorno,4,temp,0,3);
				getAlarmeRele(temp);
				
				temp = new byte[4];
				System.arraycopy(retorno,7,temp,0,4);
				getRelePotencia(temp);
				
				temp = new byte[2];
				System.arraycopy(retorno,11,temp,0,2);
				getSensorSirene(temp);
				
				temp = new byte[2];
				System.arraycopy(retorno,13,temp,0,2);
				getSensorCentral(temp);
				
				temp = new byte[2];
				System.arraycopy(retorno,15,temp,0,2);
				getLinhaTel(temp);
				
				temp = new byte[2];
				System.arraycopy(retorno,17,temp,0,2);
				getTensaoBateria(temp);
				
				temp = new byte[2];
				System.arraycopy(retorno,19,temp,0,2);
				getConfigAlertas(temp);
				
				temp = new byte[164];
				System.arraycopy(retorno,21,temp,0,164);
				getNumerosAlertas(temp);
				
				temp = new byte[21];
				System.arraycopy(retorno,185,temp,0,21);
				getCSCA(temp);
				
				temp = new byte[350];
				System.arraycopy(retorno,206,temp,0,350);
				getTXTSMS(temp);
				
				temp = new byte[7];
				System.arraycopy(retorno,556,temp,0,7);
				getVersaoFirm(temp);

			}else{
				System.out.println("tamanho difente do esperado");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * True enables the port controls and labels the main button "Conectar"; false disables them
	 * and labels it "Desconectar".
	 */
	private void changeButtons(boolean desconectado){
		segView.getBtAtualizar().setEnabled(desconectado);
		segView.getBtAutoDetectar().setEnabled(desconectado);
		segView.getCbxSerial().setEnabled(desconectado);

			
		if(!desconectado)
			segView.getBtConectar().setText("Desconectar");
		else
			segView.getBtConectar().setText("Conectar");	
	}
	private void getPIN(byte [] dados){
		// Also shows the current password, so the password and PIN labels are refreshed together
		// on every read.
		segView.getLbSenha().setText(senha);
		segView.getLbPIN().setText(util.limpa(new String(dados)));
	}
	
	/**
	 * Bytes are time, count and state. Only a state of 1 reads as "Acionado"; any other value
	 * reads as "Desacionado".
	 */
	private void getAlarmeRele(byte[] temp){
		String estado = "Desacionado";
		if((temp[2]&0xFF)==1)
			estado = "Acionado";
		segView.getLbTempoAcionamentoReleCentral().setText((temp[0]&0xFF)+" ");
		segView.getLbVezesAcionamentoReleCentral().setText((temp[1]&0xFF)+" " );
		segView.getLbEstadoReleCentral().setText(estado);
	}
	
	private void getRelePotencia(byte[] temp){
		// The value 85 (0x55) in the first byte marks that an extra relay is present. Otherwise
		// the panel is hidden and its labels are left unchanged.
		boolean temReleExtra = (temp[0]&0xFF)==85;
		if(temReleExtra){
			segView.getPanelReleExtra().setVisible(true);
			String estado = "Desacionado";
			if((temp[3]&0xFF)==1)
				estado = "Acionado";
			segView.getLbTempoAcionamentoReleExtra().setText((temp[1]&0xFF)+" ");
			segView.getLbVezesAcionamentoReleExtra().setText((temp[2]&0xFF)+" " );
			segView.getLbEstadoReleExtra().setText(estado);
		}else{
			segView.getPanelReleExtra().setVisible(false);
		}
			
	}
	
	private void getSensorSirene(byte[] temp){
		segView.getLbTempoAcionamentoSirene().setText((temp[0]&0xFF)+" ");
		String estado = "Desacionada";
		// For the siren, central and phone line, a state byte of 0 selects the active wording.
		// This is the opposite of the relays, where 1 means active.
		if((temp[1]&0xFF)==0)
			estado = "Acionada";
		segView.getLbEstadoAtualSirene().setText(estado);
	}
	
	
	private void getSensorCentral(byte[] temp){
		segView.getLbTempoAcionamentoCentral().setText((temp[0]&0xFF)+" ");
		String estado = "Desarmada";
		if((temp[1]&0xFF)==0)
			estado = "Armada";
		segView.getLbEstadoAtualCentral().setText(estado);
	}
	
	private void getLinhaTel(byte[] temp){
		segView.getLbTempoDeteccaoLinha().setText((temp[0]&0xFF)+" ");
		String estado = "Cortada";
		if((temp[1]&0xFF)==0)
			estado = "Estabelecida";
		segView.getLbEstadoAtualLinha().setText(estado);
	}
	
	private void getTensaoBateria(byte[] temp){
		// Byte 1 is the current level and byte 0 the alert level. Both are masked to 0–255 before
		// util.getTensao formats them.
		segView.getLbNivelTensaoAtual().setText(util.getTensao(temp[1]&0xFF));
		segView.getLbNivelAlertaTensao().setText(util.getTensao(temp[0]&0xFF));
	}
	
	/**
	 * Byte 0 is the GSM mask and byte 1 the SMS mask, with one bit per event from 0x01 to 0x40;
	 * bit 0x80 is not read. Example with GSM 0x05 and SMS 0x01: triggered (0x01) gives " SMS e
	 * GSM", armed (0x04) gives "Somente GSM", and the other events give "Sem alerta".
	 */
	private void getConfigAlertas(byte[] temp){
		byte Alarme_Acionado = 0x01;
		byte Alarme_Desacionado = 0x02;
		byte Alarme_Armado = 0x04;
		byte Alarme_Desarmado = 0x08;
		byte Linha_Cortada = 0x10;
		byte Linha_Restaurada = 0x20;
		byte Tensao_Baixa = 0x40;
		
		byte configGSM = temp[0];
		byte configSMS =  temp[1];
		
		boolean temSms;
		boolean temGsm;
		
		//Alarme acionado
		temSms = ((configSMS&Alarme_Acionado) == Alarme_Acionado);
		temGsm = ((configGSM&Alarme_Acionado) == Alarme_Acionado);
		segView.getLbSireneDisparadaTipoAlerta().setText(getTipoAlertaPorExtenso(temSms, temGsm));
		//Alarme Desacionado
		temSms = ((configSMS&Alarme_Desacionado) == Alarme_Desacionado);
		temGsm = ((configGSM&Alarme_Desacionado) == Alarme_Desacionado);
		segView.getLbSireneSilenciarTipoAlerta().setText(getTipoAlertaPorExtenso(temSms, temGsm));
		//alarme armado		
		temSms = ((configSMS&Alarme_Armado) == Alarme_Armado);
		temGsm = ((configGSM&Alarme_Armado) == Alarme_Armado);
		segView.getLbCentralArmadaTipoAlerta().setText(getTipoAlertaPorExtenso(temSms, temGsm));		
		//alarme Desarmado		
		temSms = ((configSMS&Alarme_Desarmado) == Alarme_Desarmado);
		temGsm = ((configGSM&Alarme_Desarmado) == Alarme_Desarmado);
		segView.getLbCentralDesarmadaTipoAlerta().setText(getTipoAlertaPorExtenso(temSms, temGsm));
		//linha cortada		
		temSms = ((configSMS&Linha_Cortada) == Linha_Cortada);
		temGsm = ((configGSM&Linha_Cortada) == Linha_Cortada);
		segView.getLbLinhaCortadaTipoAlerta().setText(getTipoAlertaPorExtenso(temSms, temGsm));
		//Linha Restaurada		
		temSms = ((configSMS&Linha_Restaurada) == Linha_Restaurada);
		temGsm = ((configGSM&Linha_Restaurada) == Linha_Restaurada);
		segView.getLbLinhaRestauradaTipoAlerta().setText(getTipoAlertaPorExtenso(temSms, temGsm)); 	
		//Tensão baixa		
		temSms = ((configSMS&Tensao_Baixa) == Tensao_Baixa);
		temGsm = ((configGSM&Tensao_Baixa) == Tensao_Baixa);
		segView.getLbTensaoBaixTipoAlerta().setText(getTipoAlertaPorExtenso(temSms, temGsm));
		
	}
	
	/**
	 * Maps the four combinations of the two flags to fixed texts; the combined text starts with a
	 * space.
	 */
	private String getTipoAlertaPorExtenso(boolean temSms,boolean temGsm){
		String retorno = "";
		String SMS = "Somente SMS";
		String GSM = "Somente GSM";
		String SMSGSM = " SMS e GSM";
		String SemALERTA = "Sem alerta";
		if(temSms){
			if(temGsm)
				retorno = SMSGSM;
			else
				retorno = SMS;
		}else{
			if(temGsm)
				retorno = GSM;
			else
				retorno = SemALERTA;
		}
		
		return retorno ;
	}
	
	
	/**
	 * Alert block layout: byte 0 is the end-on-answer flag (48 means "Sim"), bytes 1–80 hold five
	 * SMS numbers, bytes 81–160 five GSM numbers, byte 161 the SMS-without-GSM flag (85 means
	 * "Sim"), byte 162 the SMS count and byte 163 the calls per hour. Both flag values are
	 * positive, so the signed comparisons without a mask still match.
	 */
	private void getNumerosAlertas(byte[] temp){
		String encerraAoAtender="Não";
		if(temp[0]==48)
			encerraAoAtender = "Sim";
		segView.getLbEncerraCicloaoAtender().setText(encerraAoAtender);
		
		String enviaSMSSemGSM="Não";
		if(temp[161]==85)
			enviaSMSSemGSM = "Sim";
		segView.getLbHabilitaSMSSemGSM().setText(enviaSMSSemGSM);
		
		
		byte [] numeroTemp = new byte[16];
		
		System.arraycopy(temp,1,numeroTemp,0,16);
		segView.getLbNumeroSMS1().setText(util.limpa(new String(numeroTemp)));
		
		numeroTemp = new byte[16];
		System.arraycopy(temp,17,numeroTemp,0,16);
		segView.getLbNumeroSMS2().setText(util.limpa(new String(numeroTemp)));
		
		numeroTemp = new byte[16];
		System.arraycopy(temp,33,numeroTemp,0,16);
		segView.getLbNumeroSMS3().setText(util.limpa(new String(numeroTemp)));
		
		numeroTemp = new byte[16];
		System.arraycopy(temp,49,numeroTemp,0,16);
		segView.getLbNumeroSMS4().setText(util.limpa(new String(numeroTemp)));
		
		numeroTemp = new byte[16];
		System.arraycopy(temp,65,numeroTemp,0,16);
		segView.getLbNumeroSMS5().setText(util.limpa(new String(numeroTemp)));
		
		
		numeroTemp = new byte[16];
		System.arraycopy(temp,81,numeroTemp,0,16);
		segView.getLbNumeroGSM1().setText(util.limpa(new String(numeroTemp)));
		
		numeroTemp = new byte[16];
		System.arraycopy(temp,97,numeroTemp,0,16);
		segView.getLbNumeroGSM2().setText(util.limpa(new String(numeroTemp)));
		
		numeroTemp = new byte[16];
		System.arraycopy(temp,113,numeroTemp,0,16);
		segView.getLbNumeroGSM3().setText(util.limpa(new String(numeroTemp)));
		
		numeroTemp = new byte[16];
		System.arraycopy(temp,129,numeroTemp,0,16);
		segView.getLbNumeroGSM4().setText(util.limpa(new String(numeroTemp)));

		numeroTemp = new byte[16];
		System.arraycopy(temp,145,numeroTemp,0,16);
		segView.getLbNumeroGSM5().setText(util.limpa(new String(numeroTemp)));
		
		segView.getLbQtdeSMS().setText((temp[162]&0xFF)+" ");
		
		segView.getLbQtdeChamadasem1Hora().setText((temp[163]&0xFF)+" ");		
		
	}
	
	private void getCSCA(byte[] temp){
		String cscaValido = "Inválido";
		// A first byte of 85 marks the number as valid. The 20 bytes that follow are shown raw,
		// without util.limpa, unlike the phone numbers.
		if((temp[0]&0xFF)==85)
			cscaValido= "Válido";
		segView.getLbCSCAValido().setText(cscaValido);
		
		byte [] numeroTemp = new byte[20];
		System.arraycopy(temp,1,numeroTemp,0,20);
		segView.getLbValorCSCA().setText(new String(numeroTemp));
		
		
	}	
	
	/**
	 * Seven 50-byte messages at offsets 0, 50, 100, 150, 200, 250 and 300, in the same order that
	 * EditarMensagens numbers 1 to 7. They are shown raw, including any padding bytes.
	 */
	private void getTXTSMS(byte[] temp){
	
		
		byte [] msgTemp = new byte[50];
		
		System.arraycopy(temp,0,msgTemp,0,50);
		segView.getLbMensagemAlarmeDisparado().setText(new String(msgTemp));
		
		msgTemp = new byte[50];
		System.arraycopy(temp,50,msgTemp,0,50);
		segView.getLbMensagemAlarmeSilenciado().setText(new String(msgTemp));
		
		msgTemp = new byte[50];
		System.arraycopy(temp,100,msgTemp,0,50);
		segView.getLbMensagemCentralArmada().setText(new String(msgTemp));
		
		msgTemp = new byte[50];
		System.arraycopy(temp,150,msgTemp,0,50);
		segView.getLbMensagemCentralDesarmada().setText(new String(msgTemp));
		
		msgTemp = new byte[50];
		System.arraycopy(temp,200,msgTemp,0,50);
		segView.getLbMensagemLinhaCortada().setText(new String(msgTemp));
		
		
		msgTemp = new byte[50];
		System.arraycopy(temp,250,msgTemp,0,50);
		segView.getLbMensagemLinhaRestaurada().setText(new String(msgTemp));
		
		msgTemp = new byte[50];
		System.arraycopy(temp,300,msgTemp,0,50);
		segView.getLbMensagemBateriaBaixa().setText(new String(msgTemp));
		
		
	}
	
	private void getVersaoFirm(byte[] temp){
		// The seven bytes are decoded with the platform default charset and shown as they arrive.
		segView.getlbFirmware().setText(new String(temp));
	}
    
    private Thread dbmThread = null;
    
    /**
     * Loops until interrupted. It reads the signal only when the port is open, a password is set
     * and the comm object is not busy, and it sleeps 10 seconds after each read. An interrupt is
     * caught outside the loop, which ends the thread.
     */
    private class DbmRunnable implements Runnable{
    	public void run(){
    		try{
    			while(true){
	    			if(segComm.isDeviceConnected() && senha.length() > 0 && !segComm.isBusy()){
	    				atualizaDbm();
	    				Thread.sleep(10000);
	    			}
    			}
    		}catch (InterruptedException ex) {
    			ex.printStackTrace();
    		}
    	}
    }
    
    /**
     * Set true after a nonzero signal reading and false after a zero reading.
     */
    private boolean registrado = false;
    
    /**
     * A level of 0 is treated as not yet registered on the network. Otherwise the bar shows
     * level*100/31 percent and -113+2*level dBm. For example, level 15 gives 48 (integer division
     * of 1500 by 31) and -83 dBm, and level 31 gives 100 and -51 dBm.
     */
    private void atualizaDbm(){
    	if(!senha.equals("")){
    		int level = segComm.getSignalLevel(senha);
    		if(level!=0){
    			segView.getbarraDbm().setValue(level*100/31);
    			segView.getbarraDbm().setString((-113+2*level)+" dBm");
    			if(!registrado)
					registrado = true;
    		}else{
    			registrado = false;
    			segView.getbarraDbm().setString("Aguarde o registro na rede GSM");
    		}
    	}
    }
 
}
