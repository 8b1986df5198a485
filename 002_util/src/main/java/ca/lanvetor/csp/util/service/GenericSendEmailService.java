package ca.lanvetor.csp.util.service;

/**
 * This class represents the base type for generic email services.
 */
public abstract class GenericSendEmailService extends SendEmailService {

}
