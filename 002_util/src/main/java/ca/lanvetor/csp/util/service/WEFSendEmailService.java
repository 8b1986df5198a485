package ca.lanvetor.csp.util.service;

/**
 * This class represents the base type for WEF email services.
 */
public abstract class WEFSendEmailService extends SendEmailService  {

}
