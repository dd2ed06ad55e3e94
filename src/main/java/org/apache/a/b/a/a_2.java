package org.apache.a.b.a;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Output stream that keeps written bytes in a list of arrays rather than copying them into one
 * growing array. Every array before the current one is full.
 */
public class a_2 extends OutputStream {
    private static final byte[] a = new byte[0];
	
	private int c;
	private int d;
	private byte[] e;
	private int f;
	private List b = new ArrayList();

    public a_2() {
        this(1024);
    }

    public a_2(int initSize) {
        super();
        if (initSize < 0) {
            throw new IllegalArgumentException("Negative initial size: "
                                               + initSize);
        }
        // The first buffer gets exactly initSize bytes. Zero is allowed: the first write then
        // allocates a one-byte buffer.
        b(initSize);
    }
   
    private byte[] a(int arrayIndex) {
        return ((byte[])b.get(arrayIndex));
    }
    /**
     * Adds a buffer so the total can reach newcount bytes. The new size is the larger of twice the
     * current buffer and what is still needed. Writing one byte at a time from the default 1024
     * gives buffers of 1024, 2048 and 4096.
     */
    private void b(int newcount) {
        if (c < this.b.size() - 1) {
            //Recycling old buffer
            d += e.length;
            
            c++;
            e = a(c);
        } else {
            //Creating new buffer
            int newBufferSize;
            if (e == null) {
                newBufferSize = newcount;
                d = 0;
            } else {
                newBufferSize = Math.max(
                    e.length << 1,
                    newcount - d);
                d += e.length;
            }
            
            c++;
            e = new byte[newBufferSize];
            this.b.add(e);
        }
    }
    
    /**
     * Joins the buffers in order. Only the last is partly filled, so copying stops once f bytes
     * are taken. Empty output returns the one shared zero-length array.
     */
    public synchronized byte[] a() {
        int remaining = f;
        
        if (remaining == 0) {
            return a;
        } else {
            byte[] newbuf = new byte[remaining];
            int pos = 0;
            
            for (int i = 0; i < this.b.size(); i++) {
                byte[] buf = a(i);
                int part = Math.min(buf.length, remaining);
                System.arraycopy(buf, 0, newbuf, pos, part);
                pos += part;
                remaining -= part;
                if (remaining == 0) {
                    break;
                }
            }
            return newbuf;
        }
    }


    /**
     * Closing releases nothing; written bytes stay readable and further writes still work.
     */
    public void close() throws IOException {
        //nop
    }

    public String toString() {
        // Decodes with the platform default charset.
        return new String(a());
    }
    
	public synchronized void write(int b) {
        // Offset inside e, since d counts the bytes held in earlier buffers.
        int inBufferPos = f - d;
        if (inBufferPos == this.e.length) {
            b(f + 1);
            inBufferPos = 0;
        }
        e[inBufferPos] = (byte)b;
        f++;
    }

    public void write(byte[] b, int off, int len) {
        if ((off < 0) || (off > b.length) || (len < 0)
            || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
			return;
        }

        synchronized (this) {
            // Passed to b so a new buffer can hold everything still left to copy.
            int newcount = f + len;
            int remaining = len;
            int inBufferPos = f - d;
            
            while (remaining > 0) {
                int part = Math.min(remaining, e.length - inBufferPos);
                // Source offset of the first byte not yet copied.
                System.arraycopy(b, off + len - remaining, 
                    e, inBufferPos, part);
                remaining -= part;
                if (remaining > 0) {
                    b(newcount);
                    inBufferPos = 0;
                }
            }
            f = newcount;
        }
    }
}
