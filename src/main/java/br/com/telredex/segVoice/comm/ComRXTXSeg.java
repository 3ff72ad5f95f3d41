/*
 * Drives one serial port through the RXTX (gnu.io) library and keeps a byte buffer of received
 * data shared between threads. AbrirPorta opens the port named by porta at baudrate, 8 data bits,
 * 1 stop bit, no parity and no flow control, then registers this object as the port's event
 * listener. From then on serialEvent appends every chunk read to buffer, while getBufferByte polls
 * that buffer from the caller's thread and takes bytes out. Envia writes to the port's output
 * stream. Call setPorta and then AbrirPorta before sending or reading, and close afterwards to
 * release the streams and the port.
 */
package br.com.telredex.segVoice.comm;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

public class ComRXTXSeg implements Runnable, SerialPortEventListener {

	/**
	 * Read only inside AbrirPorta, so a new value takes effect on the next open.
	 */
	public int baudrate = 28800;
	private int timeout = 100;
	private CommPortIdentifier cp;
	private SerialPort serial;
	private OutputStream saida;
	private InputStream entrada;

	private String porta = "COM1";
	private Thread threadLeitura;

	private boolean serialRXLock = false;
	/**
	 * Raised by each Envia overload for the duration of a write; getBufferByte waits for it to
	 * drop before polling.
	 */
	private boolean serialTXLock = false;
	private boolean bConectado;
	/**
	 * Always replaced by a new array and never changed in place; volatile lets the polling loop in
	 * getBufferByte see arrays published by the event thread.
	 */
	protected volatile byte[] buffer = new byte[0];

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

	protected synchronized void clearBuffer() {
		buffer = new byte[0];
	}

	/**
	 * Streams are closed before the port. If a stream close throws, the later steps are skipped
	 * and bConectado keeps its previous value.
	 */
	public void close() {
		try {
			if (entrada != null)
				entrada.close();

			if (saida != null)
				saida.close();

			if (serial != null)
				serial.close();

			bConectado = false;
			System.out.println("porta " + porta + " fechada");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Aguarda ate o buffer ter o tamanho pedido; no timeout devolve o que
	 * houver no buffer.
	 * 
	 * @param tamanho
	 *            número de bytes esperado
	 * @param tOut
	 *            tempo máximo de espera em ms
	 * @return os bytes lidos, ou null se o buffer estiver vazio
	 */
	public byte[] getBufferByte(int tamanho, int tOut) {

		long initTime = System.currentTimeMillis();
		boolean timeOut = false;

		
		// Spins without sleeping while a write is in progress. The timer then restarts, so the
		// whole call can wait about twice tOut.
		while (serialTXLock && !timeOut) {

			timeOut = System.currentTimeMillis() - initTime > tOut;
			System.out.println("lock do tx no getbufferserial");
		}

		initTime = System.currentTimeMillis();
		timeOut = false;

		while (!timeOut) {

			int buffer_size = buffer.length;

			if (buffer_size >= tamanho) {

				byte[] retorno = new byte[tamanho];

				synchronized (this) {
					System.arraycopy(buffer, 0, retorno, 0, tamanho);

					// The whole buffer is discarded, not just the bytes returned: with 10 bytes
					// buffered and tamanho 7, 7 are returned and 3 are lost.
					buffer = new byte[0];
				}

				return retorno;
			}

			timeOut = (System.currentTimeMillis() - initTime) > tOut;

			delay_ms(10);
		}

		// Timeout path: whatever arrived is returned, so the result can be shorter than tamanho
		// and callers must check its length.
		int buffer_size = buffer.length;

		if (buffer_size != 0) {

			byte[] retorno = new byte[buffer_size];

			synchronized (this) {
				System.arraycopy(buffer, 0, retorno, 0, buffer_size);

				buffer = new byte[0];
			}

			System.out.println("retorno por timeout");

			return retorno;

		}

		return null;

	}

	@SuppressWarnings("unchecked")
	public Vector getPortList() {
		// Holds only the names of serial-type ports. On an exception it holds the exception text
		// instead, and that text is indistinguishable from a port name.
		Vector portas = new Vector();

		try {

			Enumeration listaDePortas = CommPortIdentifier.getPortIdentifiers();

			while (listaDePortas.hasMoreElements()) {

				CommPortIdentifier ips = (CommPortIdentifier) listaDePortas.nextElement();

				if (ips.getPortType() == CommPortIdentifier.PORT_SERIAL)
					portas.addElement(ips.getName());
			}
		} catch (Exception e) {
			portas.addElement(e.toString());
		}

		return portas;
	}

	protected boolean Conectado() {
		return bConectado;
	}

	/**
	 * Returns true only after every step succeeds. Each failure after the port opens closes the
	 * port again, so the port is not left owned.
	 */
	public boolean AbrirPorta() {
		CommPortIdentifier portIdentifier = null;
		boolean retorno = false;

		bConectado = false;

		// Abro a porta serial

		try {
			System.out.println("nome: " + porta + ":");

			portIdentifier = CommPortIdentifier.getPortIdentifier(porta);

		} catch (NoSuchPortException ex) {

			ex.printStackTrace();

			return false;
		}
		// Confiro se a porta já não está aberta

		if (portIdentifier.isCurrentlyOwned()) {
			System.out.println("Erro: Porta já está em uso ou com lock ");

			return false;
		}

		CommPort commPort = null;

		try {
			// Claims the port under this class's name, giving up after 2000 ms if another owner
			// holds it.
			commPort = portIdentifier.open(this.getClass().getName(), 2000);
			System.out.println("comPort" + this.getClass().getName());

		} catch (PortInUseException ex) {
			ex.printStackTrace();

			return false;
		}

		if (commPort instanceof SerialPort) {
			serial = (SerialPort) commPort;

			// Configuro a porta
			try {
				serial.setSerialPortParams(baudrate, SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

				serial.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			} catch (UnsupportedCommOperationException ex) {
				ex.printStackTrace();

				Mensagem("Erro ao abrir porta serial " + porta + " !"
						+ "\nDescription: " + ex);

				serial.close();
				return false;
			}

			try {
				//Pego o inputStream e o OutputStream
				entrada = serial.getInputStream();
				saida = serial.getOutputStream();

				try {
					serial.addEventListener(this);

					retorno = true;

				} catch (TooManyListenersException ex) {

					ex.printStackTrace();

					serial.close();
					return false;
				}

				// Enables DATA_AVAILABLE events, which are the only way data reaches buffer.
				serial.notifyOnDataAvailable(true);

				threadLeitura = new Thread(this);
				threadLeitura.setPriority(Thread.MAX_PRIORITY);
				threadLeitura.start();

				// The only place the connected flag is set; it was cleared at the start of the
				// method.
				bConectado = true;
				retorno = true;

			} catch (IOException ex) {
				ex.printStackTrace();

				Mensagem("Erro ao abrir porta serial " + porta + " !"
						+ "\nDescription: " + ex);

				serial.close();
				return false;
			}

		} else {

			commPort.close();
			return false;
		}

		return retorno;
	}

	protected void Mensagem(String msg) {
		System.out.println(msg);
	}

	protected void limpaBuffer() {
		limpaBufferEntrada();
		limpaBufferSaida();
	}

	protected synchronized void limpaBufferEntrada() {
		buffer = new byte[0];
	}

	protected void limpaBufferSaida() {
		try {
			saida.flush();
		} catch (Exception e) {

		}
	}

	protected void delay_ms(int tempo) {
		try {
			Thread.sleep(tempo);
		} catch (Exception e) {

		}

	}

	protected void delay_s(int tempo) {
		try {
			// Seconds are converted to milliseconds for sleep, e.g. 2 becomes 2000 ms.
			Thread.sleep(tempo * 1000);
		} catch (Exception e) {

		}

	}

	public boolean Envia(String valor) {

		long initTime = System.currentTimeMillis();
		boolean timeOut = false;

		// Polls every 50 ms for up to about 1000 ms while serialRXLock is set, then sends anyway.
		while (serialRXLock && !timeOut) {
			delay_ms(50);
			timeOut = (System.currentTimeMillis() - initTime) > 1000;
		}

		if (timeOut) {

			System.out.println("TimOut ao enviar pela serial");

		}

		if (serialRXLock) {
			System.out.println("Com rxlock");
		}

		// Encodes with the platform default charset.
		return Envia(valor.getBytes());
	}

	public boolean Envia(byte[] valor) {

		try {
			serialTXLock = true;
			saida.write(valor, 0, valor.length);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Erro ao enviar serial: " + e.toString());
			return false;
		} finally {
			// Cleared in finally, so a failed write does not leave getBufferByte waiting until its
			// timeout.
			serialTXLock = false;
		}
	}

	public boolean Envia(byte valor) {

		try {
			serialTXLock = true;
			saida.write(valor);
			System.out.print("saida:" + valor);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Erro ao enviar serial: " + e.toString());
			return false;
		} finally {
			serialTXLock = false;
		}

	}

	@Override
	public void run() {
	}

	@Override
	public synchronized void serialEvent(SerialPortEvent event) {

		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			byte[] readBuffer = new byte[0];

			try {
				int numBytes = 0;

				if (entrada.available() > 0) {
					// Sized from a second available() call; the read may fill fewer bytes than
					// that.
					readBuffer = new byte[entrada.available()];
					numBytes = entrada.read(readBuffer);
				}
				// only the bytes actually read are received data
				readBuffer = Arrays.copyOf(readBuffer, Math.max(numBytes, 0));

				String result = new String(readBuffer);

				System.err.println(result);

				// New bytes go after the old ones: 3 buffered plus 4 read gives a 7-byte array in
				// arrival order.
				if (buffer.length > 0) {

					int total = readBuffer.length;
					total += buffer.length;

					byte[] aux = new byte[total];

					System.arraycopy(buffer, 0, aux, 0, buffer.length);
					System.arraycopy(readBuffer, 0, aux, buffer.length,
							readBuffer.length);

					buffer = aux;

				} else {

					buffer = readBuffer;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
