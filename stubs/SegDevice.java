/*
 * Stand-in for the SEG device (the GSM alarm communicator), not the device itself: a simulated SEG
 * on the device end of a pseudo-terminal pair, run with `java stubs/SegDevice.java <device end>`
 * (seg-device.sh starts it). It keeps its own state, a password and the 563-byte configuration
 * frame that the configurator reads, and answers the protocol that comm/SegVoiceComm speaks: 0x55,
 * a length byte L, then L bytes, the operation, four password bytes (none for 0x00) and the payload.
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class SegDevice {

	static final byte ACK = 0x06;
	static final byte NAK = 0x15;
	static final int NIVEL_SINAL = 20;
	static final String[] EVENTOS = { "alarme disparado", "alarme silenciado", "central armada",
			"central desarmada", "linha cortada", "linha restaurada", "bateria baixa" };
	// Tamanho do payload de cada operação (índice = operação); -1: operação desconhecida.
	static final int[] PAYLOAD = { 0, -1, 0, 4, 4, 3, 6, 1, 80, 2, 20, 0, 51, -1, 80, 1, 1 };

	byte[] senha = "1234".getBytes();
	byte[] configuracao = new byte[563];
	int consultasSinal = 0;

	SegDevice() {
		Arrays.fill(configuracao, (byte) ' ');
		escreve(0, "4321");
		// relé central {tempo, vezes, estado}, relé de potência {85 = instalado, tempo, vezes, estado}
		escreve(4, 5, 3, 0, 85, 10, 2, 0);
		// sirene, central e linha {tempo, estado}; bateria {nível de alerta, nível atual}; máscaras
		// de alerta GSM e SMS; encerra ao atender (0x31 = não)
		escreve(11, 30, 1, 5, 1, 10, 0, 115, 128, 0x05, 0x41, 0x31);
		escreve(22, "11999990001");
		escreve(38, "11999990002");
		escreve(102, "1133330001");
		// SMS sem GSM (não), quantidade de SMS, chamadas por hora, CSCA inválido
		escreve(182, 0, 10, 5, 0);
		for (int f = 0; f < EVENTOS.length; f++)
			escreve(206 + 50 * f, "SEG: " + EVENTOS[f]);
		escreve(556, "SEG2.04");
	}

	void escreve(int posicao, int... valores) {
		for (int f = 0; f < valores.length; f++)
			configuracao[posicao + f] = (byte) valores[f];
	}

	void escreve(int posicao, String texto) {
		copia(texto.getBytes(), posicao);
	}

	void copia(byte[] dados, int posicao) {
		System.arraycopy(dados, 0, configuracao, posicao, dados.length);
	}

	byte[] responde(byte[] corpo) {
		int operacao = corpo[0];
		if (operacao == 0x00)
			return "SEG".getBytes();
		if (corpo.length < 5 || !Arrays.equals(Arrays.copyOfRange(corpo, 1, 5), senha))
			return new byte[] { NAK };
		byte[] dados = Arrays.copyOfRange(corpo, 5, corpo.length);
		if (operacao < 0 || operacao >= PAYLOAD.length || dados.length != PAYLOAD[operacao])
			return new byte[] { NAK };
		switch (operacao) {
		case 0x02:
			return configuracao.clone();
		case 0x0B:
			// o modem ainda não registrou na rede GSM ao responder a primeira consulta
			return new byte[] { (byte) (consultasSinal++ == 0 ? 0 : NIVEL_SINAL) };
		case 0x03:
			senha = dados;
			System.out.println("nova senha: " + new String(senha));
			break;
		case 0x04:
			copia(dados, 0);
			break;
		case 0x05:
			copia(Arrays.copyOfRange(dados, 1, 3), dados[0] == '1' ? 4 : 8);
			break;
		case 0x06:
			escreve(11, dados[0], configuracao[12], dados[1], configuracao[14], dados[2],
					configuracao[16], dados[3], configuracao[18], dados[4], dados[5]);
			break;
		case 0x07:
			copia(dados, 21);
			break;
		case 0x08:
			copia(dados, 102);
			break;
		case 0x0E:
			copia(dados, 22);
			break;
		case 0x0F:
			copia(dados, 182);
			break;
		case 0x09:
			copia(dados, 183);
			break;
		case 0x0A:
			configuracao[185] = 85;
			copia(dados, 186);
			break;
		case 0x0C:
			if (dados[0] < '1' || dados[0] > '7')
				return new byte[] { NAK };
			copia(Arrays.copyOfRange(dados, 1, 51), 206 + 50 * (dados[0] - '1'));
			break;
		case 0x10:
			// testa um evento: um só bit, dos sete eventos
			int evento = Integer.numberOfTrailingZeros(dados[0]);
			if (evento >= EVENTOS.length || dados[0] != 1 << evento)
				return new byte[] { NAK };
			System.out.println("teste do evento \"" + EVENTOS[evento] + "\": alerta por GSM "
					+ ((configuracao[19] & dados[0]) != 0) + ", por SMS " + ((configuracao[20] & dados[0]) != 0));
			break;
		default:
			return new byte[] { NAK };
		}
		return new byte[] { ACK };
	}

	public static void main(String[] args) throws IOException {
		SegDevice seg = new SegDevice();
		System.out.println("SEG simulado em " + args[0] + ": senha " + new String(seg.senha) + ", PIN "
				+ new String(seg.configuracao, 0, 4));
		try (RandomAccessFile porta = new RandomAccessFile(args[0], "rw")) {
			int cabecalho;
			while ((cabecalho = porta.read()) >= 0) {
				if (cabecalho != 0x55)
					continue;
				byte[] corpo = new byte[porta.read()];
				porta.readFully(corpo);
				byte[] resposta = seg.responde(corpo);
				System.out.println("operação 0x" + Integer.toHexString(corpo[0]) + ", " + corpo.length
						+ " bytes -> " + (resposta.length > 1 ? resposta.length + " bytes" : "0x" + Integer.toHexString(resposta[0])));
				porta.write(resposta);
			}
		} catch (IOException e) {
			System.out.println("linha serial fechada: " + e.getMessage());
		}
	}
}
