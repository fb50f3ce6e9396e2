/*
 * Stand-in for the PDF SDK (com.soldebex.*), a renderer no registry serves: the error its
 * document calls throw, here when a file can't be read as a PDF.
 */
package com.soldebex.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
