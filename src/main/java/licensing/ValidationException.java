package licensing;

public class ValidationException extends Exception {
    /**
     * Cria uma exceção {@link ValidationException} com a mensagem.
     */
    public ValidationException(String message) {
        super(message);
    }
}
