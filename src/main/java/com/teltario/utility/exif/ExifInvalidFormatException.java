/*
 * Checked exception that carries a message describing a format problem.
 */
package com.teltario.utility.exif;

public class ExifInvalidFormatException extends Exception {
    public ExifInvalidFormatException(String meg) {
        super(meg);
    }
}
