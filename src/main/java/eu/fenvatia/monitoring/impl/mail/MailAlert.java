/*
 * Sends a monitoring status as a plain-text email over SMTP through JavaMail. Both processAlert
 * and the command-line main go through sendEmail, which logs and swallows any exception, so a
 * failed alert does not propagate. sendEmailInternal turns the fields into session properties,
 * builds the message and sends it. Authentication is on only when a user name is set, and at login
 * the password is decrypted if SecUtils.isEncrypted1 accepts it.
 */
package eu.fenvatia.monitoring.impl.mail;

import eu.fenvatia.monitoring.impl.security.SecUtils;
import eu.fenvatia.monitoring.schema.Alert;
import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.MonitoringStatus;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailAlert extends Alert
{
	private static Logger logger = LoggerFactory.getLogger(MailAlert.class);
	
	private String subject = null;
	private String receiverAddress = null;
	private String senderAddress = null;
	private String senderName = null;
	private String ccAddress = null;
	private String bccAddress = null;
	
	private String smtpHostName = null;
	private String smtpUserName = null;
	private String smtpPassword = null;
	/**
	 * Plain SMTP port by default. Port 587 also turns STARTTLS on unless startTLS is set.
	 */
	private int smtpPort = 25;
	/**
	 * Boolean rather than boolean so that unset (null) differs from an explicit false. An explicit
	 * false disables STARTTLS even on 587.
	 */
	private Boolean startTLS = null;
	private Boolean useSSL = null;
	
	/**
	 * Sends one mail at level OK using command-line options. A leading "/" and up to two "-" are
	 * stripped, so "/port", "-port" and "--port" are the same option. Names match
	 * case-insensitively and unknown arguments are skipped. tls and ssl are flags, and every other
	 * option takes its value from the next argument, as in "--port 587 --subject Test".
	 */
	public static void main(String[] args)
	{
		MailAlert ma = new MailAlert();
		MonitoringStatus ms = new MonitoringStatus();
		ms.setEscalationLevel(EscalationLevel.OK);
		
		for (int i=0;i<args.length;i++)
		{
			String paramName = args[i];
			if (paramName.startsWith("/"))
				paramName = paramName.substring(1);
			if (paramName.startsWith("-"))
				paramName = paramName.substring(1);
			if (paramName.startsWith("-"))
				paramName = paramName.substring(1);

			if (paramName.equalsIgnoreCase("tls") || paramName.equalsIgnoreCase("starttls"))
			{
				ma.setStartTLS(true);
				continue;
			}

			if (paramName.equalsIgnoreCase("ssl") || paramName.equalsIgnoreCase("usessl"))
			{
				ma.setUseSSL(true);
				continue;
			}

			if (paramName.equalsIgnoreCase("port"))
			{
				// ++i consumes the value so the loop resumes after it. A non-numeric value throws
				// NumberFormatException and ends main before any mail is sent.
				ma.setSmtpPort(Integer.parseInt(args[++i]));
				continue;
			}

			if (paramName.equalsIgnoreCase("subject"))
			{
				ma.setSubject(args[++i]);
				continue;
			}
			
			if (paramName.equalsIgnoreCase("username") || paramName.equalsIgnoreCase("smtpusername"))
			{
				ma.setSmtpUserName(args[++i]);
				continue;
			}
			
			if (paramName.equalsIgnoreCase("password") || paramName.equalsIgnoreCase("smtppassword"))
			{
				ma.setSmtpPassword(args[++i]);
				continue;
			}
			
			if (paramName.equalsIgnoreCase("hostname") || paramName.equalsIgnoreCase("smtphostname"))
			{
				ma.setSmtpHostName(args[++i]);
				continue;
			}
			
			if (paramName.equalsIgnoreCase("sendername"))
			{
				ma.setSenderName(args[++i]);
				continue;
			}
			
			if (paramName.equalsIgnoreCase("senderaddress"))
			{
				ma.setSenderAddress(args[++i]);
				continue;
			}
			
			if (paramName.equalsIgnoreCase("receiveraddress"))
			{
				ma.setReceiverAddress(args[++i]);
				continue;
			}
			
			if (paramName.equalsIgnoreCase("ccaddress"))
			{
				ma.setCcAddress(args[++i]);
				continue;
			}

			if (paramName.equalsIgnoreCase("bccaddress"))
			{
				ma.setBccAddress(args[++i]);
				continue;
			}
		}
		
		ma.sendEmail(ms);
	}
	
	/**
	 * Wraps sendEmailInternal so that any Exception, including a missing receiver, is only logged
	 * at error level and never reaches the caller.
	 */
	private void sendEmail(MonitoringStatus status)
	{
		
		try
		{
			if (logger.isInfoEnabled())
				logger.info("MailAlert activated. Preparing to send email.");
			
			sendEmailInternal(status);
		}
		catch(Exception ex)
		{
			if (logger.isErrorEnabled())
				logger.error("Error while sending monitoring email: ", ex);
		}
	}
	
	private void sendEmailInternal(final MonitoringStatus status)
			throws Exception
	{
		Properties prop = new Properties();

		// A null or empty user name means an unauthenticated session.
		if (getSmtpUserName()!=null && getSmtpUserName().length()>0)
			prop.put("mail.smtp.auth", "true");
		else
			prop.put("mail.smtp.auth", "false");
		
		prop.put("mail.smtp.host", getSmtpHostName());
		prop.put("mail.smtp.port", getSmtpPort());
		prop.put("mail.mime.charset", "UTF-8");
		prop.put("mail.transport.protocol", "smtp");
		
		
		// STARTTLS is used by default on port 587 unless set explicitly
		if ((startTLS==null && getSmtpPort()==587) || (startTLS!=null && startTLS))
			prop.put("mail.smtp.starttls.enable","true");
		
		// SSL wraps the socket from the start through the JSSE socket factory on the same port,
		// with no fallback to plain sockets.
		if (useSSL!=null && useSSL)
		{
			prop.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			prop.put("mail.smtp.socketFactory.fallback", "false");
			prop.put("mail.smtp.socketFactory.port", getSmtpPort());
		}
		
		Session session = Session.getInstance(prop,
				  new Authenticator() 
		{
					// JavaMail calls this only when authentication is required. If decryption
					// throws, the stored value is sent unchanged.
					protected PasswordAuthentication getPasswordAuthentication() 
					{
						String pwd = getSmtpPassword();
						if (SecUtils.isEncrypted1(pwd))
						{
							try 
							{
								pwd = SecUtils.decryptPassword1(pwd);
							} 
							catch (Exception e) 
							{
							}
						}
						
						return new PasswordAuthentication(getSmtpUserName(), pwd);
					}
			});
		
		MimeMessage msg = new MimeMessage(session);

		InternetAddress[] toIntAdds = new InternetAddress[1];
		
		String senderAddress = getSenderAddress();
		
		// When no sender is given, a user name containing "@" is used as the From address.
		if ((senderAddress==null || senderAddress.length()==0) && 
			(getSmtpUserName()!=null && getSmtpUserName().contains("@")))
			senderAddress = getSmtpUserName();
		
		// The receiver is required. This exception is logged by sendEmail, and no mail is sent.
		if (getReceiverAddress()==null || getReceiverAddress().length()==0)
			throw new Exception("No receiver address has been specified");

		// Each address field holds a single address, and InternetAddress rejects a malformed one
		// with an AddressException.
		toIntAdds[0] = new InternetAddress(getReceiverAddress());
			
		InternetAddress addr = new InternetAddress(senderAddress);
			
		if (getSenderName()!=null && getSenderName().length()>0)
			addr.setPersonal(getSenderName());
		else
			addr.setPersonal(getSenderAddress());
			
		msg.setSender(addr);
		msg.setFrom(addr);
		msg.setRecipients(Message.RecipientType.TO, toIntAdds);
			
		if (getCcAddress()!=null && getCcAddress().length()>0)
			msg.setRecipients(Message.RecipientType.CC, new InternetAddress[]{new InternetAddress(getCcAddress())});
		
		if (getBccAddress()!=null && getBccAddress().length()>0)
			msg.setRecipients(Message.RecipientType.BCC, new InternetAddress[]{new InternetAddress(getBccAddress())});
		
		msg.setSentDate(new Date());

		msg.setText(status.toString());
		
		msg.setSubject(getSubject());
		
		// Levels compare by value, so Error and any level above it mark the mail as high priority.
		if (status.getEscalationLevel().value>=EscalationLevel.Error.value)
			msg.setHeader("X-Priority", "1");
		
		// Fills in derived headers such as Message-ID and content type. Transport.send then
		// connects with the session's properties, delivers to all recipients and closes the
		// connection.
		msg.saveChanges();

		Transport.send(msg);
	}
	
	
	@Override
	public void processAlert(MonitoringStatus status) 
	{
		sendEmail(status);
	}


	public String getSubject() {
		return subject;
	}


	public void setSubject(String subject) {
		this.subject = subject;
	}


	public String getReceiverAddress() {
		return receiverAddress;
	}


	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}


	public String getSenderAddress() {
		return senderAddress;
	}


	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}


	public String getSenderName() {
		return senderName;
	}


	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}


	public String getCcAddress() {
		return ccAddress;
	}


	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}


	public String getBccAddress() {
		return bccAddress;
	}


	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}


	public String getSmtpHostName() {
		return smtpHostName;
	}


	public void setSmtpHostName(String smtpHostName) {
		this.smtpHostName = smtpHostName;
	}


	public String getSmtpUserName() {
		return smtpUserName;
	}


	public void setSmtpUserName(String smtpUserName) {
		this.smtpUserName = smtpUserName;
	}


	public String getSmtpPassword() {
		return smtpPassword;
	}


	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}


	public int getSmtpPort() {
		return smtpPort;
	}


	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}


	public Boolean isStartTLS() {
		return startTLS;
	}


	public void setStartTLS(Boolean startTls) {
		this.startTLS = startTls;
	}


	public Boolean getUseSSL() {
		return useSSL;
	}


	public void setUseSSL(Boolean useSSL) {
		this.useSSL = useSSL;
	}

}
