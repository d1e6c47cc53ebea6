package com.prinevio.frwk.web.hessian;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream que cuenta los bytes que se escriben en el OutputStream al que envuelve
 */
public class CounterOutputStream extends OutputStream {

	private OutputStream os;
	private int numBytes = 0;

	public CounterOutputStream(OutputStream os) {
		this.os = os;
	}

	@Override
	public void write(int b) throws IOException {
		os.write(b);
		numBytes++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		os.write(b, off, len);
		numBytes += len;
	}

	@Override
	public void flush() throws IOException {
		os.flush();
	}

	@Override
	public void close() throws IOException {
		os.close();
	}

	/**
	 * @return número de bytes escritos
	 */
	public int getNumBytes() {
		return numBytes;
	}
}
