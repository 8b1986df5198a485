package ca.lanvetor.csp.util.service;

/**
 * The EmailServiceType is an enum class to represent
 * the type of email service returned by the factories.
 */
public enum EmailServiceType {
    /**
     * The value picks the sender the factories return: GENERIC picks GenericSendEmail and WEF
     * picks SendEmail.
     */
    GENERIC, WEF;
}
