/*
 * Checked exception that pairs a string code with its message, read back through getCode.
 */
package app.zalrolio.internal;

public class CodedException extends Exception {
    private String code;

    public CodedException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
