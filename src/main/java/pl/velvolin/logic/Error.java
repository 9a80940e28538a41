/*
 * Result value pairing a code with a message. The codes equal ErrorHelper's constants, and only
 * the constructor given a message logs it through Logger.
 */
package pl.velvolin.logic;

import pl.velvolin.helpers.Logger;

public class Error {
    public static int ERROR_OK = 0;
    public static int ERROR_UNKNOWN_HOST = 1;
    public static int ERROR_INVALID_JSON = 2;
    public static int ERROR_API_ERROR = 3;
    public static int ERROR_PROTOCOL = 4;
    public static int ERROR_UNKNOWN = 5;

    public int code = Error.ERROR_OK;
    public String message = "";

    public static final String[] errorsMessages = {"OK", "Serwer nieosiągalny", "Niepoprawna odpowiedź", "Błąd API", "Błąd protokołu", "Nieznany błąd"};

    public Error() {
        this.code = Error.ERROR_OK;
        this.message = "";
    }

    /**
     * The code indexes errorsMessages, so it must be 0 to 5; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public Error(int errorCode) {
        this.code = errorCode;
        this.message = Error.errorsMessages[errorCode];
    }

    public Error(int errorCode, String message) {
        this.code = errorCode;
        this.message = message;
        Logger.push("ERROR", "API ERROR", message);
    }
}
