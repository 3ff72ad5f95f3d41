/*
 * Speaks a framed command protocol to a device over one ComRXTXSeg. Each command frame starts with
 * 0x55 and a length byte counting the bytes after it, followed by an operation code, four password
 * bytes and any payload. Each command is sent once, then the reply is read with a few timed
 * getBuffer attempts; a first reply byte of 6 counts as acknowledgment. conectar and
 * autodetectarPorta open a port and keep it only if the autodetect probe gets a matching reply.
 * busy is raised around send and getBuffer calls made through this class.
 */
package br.com.telredex.segVoice.comm;

import java.util.Iterator;
import java.util.Vector;

public class SegVoiceComm {

	private ComRXTXSeg serialDevice = null;
	/**
	 * Set true only after a port opens and passes autodetect; cleared by close.
	 */
	private volatile boolean deviceConnected = false;
	private boolean busy = false;

	public boolean isBusy() {
		return busy;
	}

	public boolean isDeviceConnected() {
		return deviceConnected;
	}

	public String getPort() {
		return serialDevice.getPorta();
	}

	public void setDeviceConnected(boolean deviceConnected) {
		this.deviceConnected = deviceConnected;
	}

	public SegVoiceComm() {

		serialDevice = new ComRXTXSeg();
	}

	@SuppressWarnings("unchecked")
	public Vector getPortList() {

		if (serialDevice != null) {
			return serialDevice.getPortList();
		}

		return null;
	}

	public void close() {
		deviceConnected = false;
		serialDevice.close();
	}

	public boolean open() {
		return serialDevice.AbrirPorta();
	}

	public void setPort(String port) {
		serialDevice.setPorta(port);
	}

	public byte[] getBuffer(int tamanho, int tOut) {
		busy = true;

		byte[] result = serialDevice.getBufferByte(tamanho, tOut);
		busy = false;
		return result;

	}

	public boolean send(byte[] valor) {
		busy = true;
		System.out.println("envia:" + new String(valor));

		boolean result = serialDevice.Envia(valor);

		busy = false;

		return result;
	}

	/**
	 * Sends the probe once, then makes up to 4 reads of 3 bytes, 500 ms each. The first non-empty
	 * reply decides the result: true if it contains 'S', 'E' or 'G' anywhere. A reply without any
	 * of these returns false immediately, without further tries.
	 */
	public boolean autodetect() {
		byte[] comando = new byte[3];
		boolean tenta = true;
		boolean result = false;
		int tentativas = 4;
		int count = 0;

		comando[0] = (byte) 0x55;
		comando[1] = 0x01;	
		comando[2] = 0x00;	

		send(comando);

		while (tenta) {

			System.out.println("tentativa auto" + count);

			byte[] retorno = getBuffer(3, 500);

			if ((retorno != null) && (retorno.length != 0)) {

				String ret = new String(retorno);

				System.out.println("retorno: " + ret);

				if (ret.contains("S") || ret.contains("E") || ret.contains("G")) {
					return true;
				} else {
					return false;
				}

			}
			tenta = ++count < tentativas;
		}
		return result;
	}
	
	/**
	 * Needs a password of at least 4 bytes; only the first 4 are sent.
	 */
	public synchronized int getSignalLevel(String senha){
		
		byte[] comando = new byte[7];
		boolean tenta = true;
		int tentativas = 4;
		int count = 0;
		
		comando[0] = (byte)0x55;		//cabeçalho
		comando[1] = (byte)0x05;		//tamanho da mensagem
		byte[] senhaB = senha.getBytes();
		comando[2] = (byte)0x0B;		//operação
		comando[3] = senhaB[0];	//senha +++++++ ASCII
		comando[4] = senhaB[1];	//senha +++++++ ASCII
		comando[5] = senhaB[2];	//senha +++++++ ASCII
		comando[6] = senhaB[3];	//senha +++++++ ASCII
		
		send(comando);
		
		while (tenta) {

			System.out.println("tentativa sinal" + count);

			byte[] retorno = getBuffer(7, 200);
			
			if (retorno != null){
				String ret = new String(retorno, 0, 1);

				System.out.println("retorno: " + ret);

				// Unsigned value of the first reply byte, e.g. byte -56 gives 200. A reply shorter
				// than 7 bytes after a timeout is still accepted.
				return retorno[0] & 0xFF;
			}
			count++;
			tenta = count < tentativas;
		}
		
		// After 4 empty 200 ms waits; a real level of 0 looks the same.
		return 0;
	}

	private byte Valida_Check_SUM(byte[] valor) {
		byte aux = 0;
		int check_sum = 0;

		for (aux = 0; aux < valor.length; aux++)
			check_sum += valor[aux];

		check_sum &= 0xFF;
		check_sum = 0xFF - check_sum;

		return (byte) check_sum;
	}

	public synchronized byte[] getConfiguracoes(int tamanho, byte[] senha) {

		byte[] retorno = null;
		byte[] comando = new byte[7];

		comando[0] = (byte) 0x55;
		comando[1] = (byte) 0x05;
		comando[2] = (byte) 0x02;
		comando[3] = senha[0]; // senha
		comando[4] = senha[1]; // senha
		comando[5] = senha[2]; // senha
		comando[6] = senha[3]; // senha

		send(comando);

		// A single wait of up to 5000 ms; on timeout the result may hold fewer than tamanho bytes.
		retorno = getBuffer(tamanho, 5000);

		if ((retorno != null) && (retorno.length != 0)) {

			return retorno;

		}

		return null;
	}

	/**
	 * Sends configByteValue unchanged, so the caller must supply the whole frame. With count
	 * starting at 1 and tentativas 5, it makes 4 reads of 1000 ms, sleeping 500 ms after each
	 * empty read. Any exception, including an interrupt, yields false.
	 */
	public boolean setenviaConfig(byte[] configByteValue) {
		boolean tenta = true;
		int tentativas = 5;
		int count = 1;

		try {

			if (send(configByteValue)) {
				while (tenta) {

					System.out.println("tentativa " + count);

					byte[] retorno = getBuffer(1, 1000);

					if ((retorno != null) && (retorno.length != 0)) {

						System.out.println("retorno: " + retorno[0]);
						return retorno[0] == 6;
					}

					tenta = ++count < tentativas;
					Thread.sleep(500);
				}
			} else
				return false;

		} catch (Exception e) {

			return false;
		}
		return false;
	}

	/**
	 * Tries the listed names in order. The first port that opens and passes autodetect stays open;
	 * each port that opens but fails the probe is closed again.
	 */
	public boolean autodetectarPorta() {
		boolean retorno = false;
		Vector lista = getPortList();
		Iterator it = lista.iterator();

		while (it.hasNext()) {
			String porta = (String) it.next();
			serialDevice.setPorta(porta);

			if (open()) {
				if (autodetect()) {
					deviceConnected = true;
					return true;
				} else {
					close();
				}
			}

		}

		return retorno;
	}

	public boolean conectar(String porta) {
		boolean retorno = false;

		serialDevice.setPorta(porta);

		if (open()) {
			if (autodetect()) {
				deviceConnected = true;
				return true;
			} else {
				close();
			}
		}

		return retorno;
	}

	private boolean contemByte(byte[] retorno, int i) {
		for (int f = 0; f < retorno.length; f++) {
			if (retorno[f] == i)
				return true;
		}

		return false;
	}

	/**
	 * Grava uma nova senha no dispositivo.
	 */
	public boolean gravaSenha(String novoValor, String senha) {

		return grava(novoValor.getBytes(), (byte) 0x03, senha.getBytes());

	}

	public boolean gravaPIN(String novoValor, String senha) {

		return grava(novoValor.getBytes(), (byte) 0x04, senha.getBytes());

	}

	/**
	 * The payload is ASCII '1' followed by tempo and vezes cut to their low 8 bits, e.g. tempo 300
	 * is sent as 44. The relay variant below differs only in sending '0' first.
	 */
	public boolean gravaAtuadorCentral(int tempo, int vezes, String senha) {

		byte[] valor = new byte[3];

		valor[0] = ("1").getBytes()[0];
		valor[1] = (byte) tempo;
		valor[2] = (byte) vezes;

		return grava(valor, (byte) 0x05, senha.getBytes());

	}

	public boolean gravaAtuadorRelePotencia(int tempo, int vezes, String senha) {

		byte[] valor = new byte[3];

		valor[0] = ("0").getBytes()[0];
		valor[1] = (byte) tempo;
		valor[2] = (byte) vezes;

		return grava(valor, (byte) 0x05, senha.getBytes());

	}

	public boolean gravaSensores(byte[] valores, String senha) {

		return grava(valores, (byte) 0x06, senha.getBytes());

	}

	public boolean gravaTipoGSM(byte valor, String senha) {

		byte[] valores = new byte[1];
		valores[0] = valor;

		return grava(valores, (byte) 0x07, senha.getBytes());

	}

	public boolean gravaTipoSMS(byte valor, String senha) {

		byte[] valores = new byte[1];
		valores[0] = valor;

		return grava(valores, (byte) 0x0F, senha.getBytes());

	}

	public boolean gravaNumerosSMS(byte[] valores, String senha) {

		return grava(valores, (byte) 0x0E, senha.getBytes());

	}

	public boolean gravaNumerosGSM(byte[] valores, String senha) {

		return grava(valores, (byte) 0x08, senha.getBytes());

	}

	public boolean gravaLimitesGSMSMS(byte[] valores, String senha) {

		return grava(valores, (byte) 0x09, senha.getBytes());

	}

	public boolean gravaMensagemSMS(byte[] valores, String senha) {

		return grava(valores, (byte) 0x0C, senha.getBytes());

	}

	public boolean gravaCSCA(byte[] valores, String senha) {

		return grava(valores, (byte) 0x0A, senha.getBytes());

	}

	public boolean testaEvento(byte[] valores, String senha) {

		return grava(valores, (byte) 0x10, senha.getBytes());

	}

	/**
	 * Synchronized on this object, like getSignalLevel and getConfiguracoes, so their send and
	 * read sequences cannot overlap. senha must have at least 4 bytes.
	 */
	private synchronized boolean grava(byte[] valor, byte operacao, byte[] senha) {

		boolean tenta = true;
		int count = 0;
		int tentativas = 3;
		// Operation byte plus 4 password bytes plus payload. A 1-byte payload gives 6, sent in a
		// frame of 8 bytes. A payload of more than 250 bytes overflows the length byte.
		int loadSize = valor.length + 5;
		int tamanho = loadSize + 2; // cabeçalho + tamanho

		byte[] comando = new byte[tamanho];

		comando[0] = (byte) 0x55; // cabeçalho
		comando[1] = (byte) loadSize; // tamanho
		comando[2] = operacao;
		comando[3] = senha[0]; // senha +++++++ ASCII
		comando[4] = senha[1]; // senha +++++++ ASCII
		comando[5] = senha[2]; // senha +++++++ ASCII
		comando[6] = senha[3]; // senha +++++++ ASCII

		System.arraycopy(valor, 0, comando, 7, valor.length);

		// Calls Envia directly instead of send, so busy is not raised for the write.
		if (serialDevice.Envia(comando)) {

			System.out.println("comando " + comando + "  enviado");

			while (tenta) {
				System.out.println("tentativa resposta" + count);
				// Up to 3 reads of 1 byte, 200 ms each; any first byte other than 6 counts as a
				// refusal.
				byte[] retorno = getBuffer(1, 200);

				if ((retorno != null) && (retorno.length != 0)) {

					String ret = new String(retorno);

					System.out.println("retorno: " + ret);

					return retorno[0] == 6; // ack
				}

				tenta = ++count < tentativas;

			}
			return false;
		}

		else {
			System.out.println("não gravou");
			return false;
		}

	}

}
