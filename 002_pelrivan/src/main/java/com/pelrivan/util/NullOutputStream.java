/*
 * Discards every byte written to it, serving as an empty output sink.
 */
package com.pelrivan.util;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream{
    public NullOutputStream(){}
    public void write(int b) throws java.io.IOException{}
}
