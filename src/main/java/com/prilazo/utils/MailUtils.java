package com.prilazo.utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.soap.util.mime.ByteArrayDataSource;

/**
 * Every sendMail and sendMailMime overload ends in the eleven-argument sendMail. Overloads without
 * a server argument use the MailServerName property. Overloads that take no attachments wrap any
 * IOException in a MessagingException, so their signatures stay free of it.
 */
public class MailUtils
{
   /**
   * Send a mail message
   *
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   */
   public static void sendMail(String from, String to, String subject, String mailbody) throws AddressException, MessagingException
   {
      try
      {
         // Port -1 and an empty attachment array mean port 25 and the single-part body path in the
         // full method.
         MailUtils.sendMail(MailUtils.getMailServer(), -1, from, to, null, null, subject, mailbody, new String[0], null, null);
      }
      catch(IOException err)
      {
         // Only the text of the IOException is kept; the original is not attached as a cause.
         throw new MessagingException(err.toString());
      }
   }

   /**
   * Send a mail message
   *
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   */
   public static void sendMail(String from, String to, String cc, String bcc, String subject, String mailbody) throws AddressException, MessagingException
   {
      try
      {
         MailUtils.sendMail(MailUtils.getMailServer(), -1, from, to, cc, bcc, subject, mailbody, new String[0], null, null);
      }
      catch(IOException err)
      {
         throw new MessagingException(err.toString());
      }
   }

   /**
   * Send a mail message
   *
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   * @param mimeType           A String containing the mime type of the mail.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   */
   public static void sendMailMime(String from, String to, String cc, String bcc, String subject, String mailbody, String mimeType) throws AddressException, MessagingException
   {
      try
      {
         MailUtils.sendMail(MailUtils.getMailServer(), -1, from, to, cc, bcc, subject, mailbody, new String[0], null, mimeType);
      }
      catch(IOException err)
      {
         throw new MessagingException(err.toString());
      }
   }

  /**
   * Send a mail message
   *
   * @param smtpServer         A String containing the SMTP Mail Server to send the mail
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   * @param mimeType           A String containing the mime type of the mail.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   */
   public static void sendMailMime(String smtpServer, String from, String to, String cc, String bcc, String subject, String mailbody, String mimeType) throws AddressException, MessagingException
   {
      try
      {
         MailUtils.sendMail(smtpServer, -1, from, to, cc, bcc, subject, mailbody, new String[0], null, mimeType);
      }
      catch(IOException err)
      {
         throw new MessagingException(err.toString());
      }
   }

   /**
   * Send a mail message
   *
   * If the first argument contains an "@" it is taken as the "From" address and the arguments are passed on to
   * sendMailMime(from, to, cc, bcc, subject, mailbody, mimeType) using the default mail server.
   *
   * @param smtpServer         A String containing the SMTP Mail Server to send the mail
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   */
   public static void sendMail(String smtpServer, String from, String to, String cc, String bcc, String subject, String mailbody) throws AddressException, MessagingException
   {
      try
      {
         // With "@" in the first argument, the seven arguments are passed on in the same order to
         // sendMailMime(from, to, cc, bcc, subject, mailbody, mimeType), which uses the default
         // server. Callers of this form therefore put the From address first and the MIME type
         // last. A null first argument throws NullPointerException here.
         if (smtpServer.indexOf("@") != -1)
         {
            MailUtils.sendMailMime(smtpServer, from, to, cc, bcc, subject, mailbody);
         }
         else
         {
            // Without "@", the first argument is the server name and no MIME type is passed.
            MailUtils.sendMail(smtpServer, -1, from, to, cc, bcc, subject, mailbody, new String[0], null, null);
         }
      }
      catch(IOException err)
      {
        throw new MessagingException(err.toString());
      }
   }

   /**
   * Send a mail message
   *
   * @param smtpServer         A String containing the SMTP Mail Server to send the mail
   * @param port               An int contianing the outgoing port of the smtp server.
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   */
   public static void sendMail(String smtpServer, int port, String from, String to, String cc, String bcc, String subject, String mailbody) throws AddressException, MessagingException
   {
      try
      {
         MailUtils.sendMail(smtpServer, port, from, to, cc, bcc, subject, mailbody, new String[0], null, null);
      }
      catch(IOException err)
      {
         throw new MessagingException(err.toString());
      }
   }

   /**
   * Send a mail message
   *
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   * @param attachmentFilepath   A String[] containing the full file path(s) to files to be Attached to this message
   * @param mimeType             A String containing the mime type of the mail.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   * @exception IOException
   * Is thrown if there are any problems opening/using the supplied file
   */
   public static void sendMail(String from, String to, String cc, String bcc, String subject, String mailbody, String[] attachmentFilepath, String mimeType) throws AddressException, MessagingException, IOException
   {
      // No display names are passed, so each attachment is named after its file path.
      MailUtils.sendMail(MailUtils.getMailServer(), -1, from, to, cc, bcc, subject, mailbody, attachmentFilepath, null, mimeType);
   }

   /**
   * Send a mail message
   *
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   * @param attachmentFilepath   A String[] containing the full file path(s) to files to be Attached to this message
   * @param attachmentFilename   A String[] containing the name(s) the files are to be Attached as
   * @param mimeType             A String containing the mime type of the mail.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   * @exception IOException
   * Is thrown if there are any problems opening/using the supplied file
   */
   public static void sendMail(String from, String to, String cc, String bcc, String subject, String mailbody, String[] attachmentFilepath, String[] attachmentFilename, String mimeType) throws AddressException, MessagingException, IOException
   {
      // Delegates with the default server and port -1.
      MailUtils.sendMail(MailUtils.getMailServer(), -1, from, to, cc, bcc, subject, mailbody, attachmentFilepath, attachmentFilename, mimeType);
   }

   /**
   * Send a mail message
   *
   * @param smtpServer         A String containing the SMTP Mail Server to send the mail
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   * @param attachmentFilepath   A String[] containing the full file path(s) to files to be Attached to this message
   * @param mimeType             A String containing the mime type of the mail.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   * @exception IOException
   * Is thrown if there are any problems opening/using the supplied file
   */
   public static void sendMail(String smtpServer, String from, String to, String cc, String bcc, String subject, String mailbody, String[] attachmentFilepath, String mimeType) throws AddressException, MessagingException, IOException
   {
      MailUtils.sendMail(smtpServer, -1, from, to, cc, bcc, subject, mailbody, attachmentFilepath, null, mimeType);
   }

   /**
   * Send a mail message
   *
   * @param smtpServer         A String containing the SMTP Mail Server to send the mail
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   * @param attachmentFilepath   A String[] containing the full file path(s) to files to be Attached to this message
   * @param attachmentFilename   A String[] containing the name(s) the files are to be Attached as
   * @param mimeType             A String containing the mime type of the mail.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   * @exception IOException
   * Is thrown if there are any problems opening/using the supplied file
   */
   public static void sendMail(String smtpServer, String from, String to, String cc, String bcc, String subject, String mailbody, String[] attachmentFilepath, String[] attachmentFilename, String mimeType) throws AddressException, MessagingException, IOException
   {
      MailUtils.sendMail(smtpServer, -1, from, to, cc, bcc, subject, mailbody, attachmentFilepath, attachmentFilename, mimeType);
   }


   /**
   * Send a mail message
   *
   * @param smtpServer         A String containing the SMTP Mail Server to send the mail
   * @param port               An int contianing the outgoing port of the smtp server.
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   * @param attachmentFilepath   A String[] containing the full file path(s) to files to be Attached to this message
   * @param mimeType             A String containing the mime type of the mail.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   * @exception IOException
   * Is thrown if there are any problems opening/using the supplied file
   */
   public static void sendMail(String smtpServer, int port, String from, String to, String cc, String bcc, String subject, String mailbody, String[] attachmentFilepath, String mimeType) throws AddressException, MessagingException, IOException
   {
      // No display names are passed, so each attachment falls back to its file path.
      MailUtils.sendMail(smtpServer, port, from, to, cc, bcc, subject, mailbody, attachmentFilepath, null, mimeType);
   }

   /**
   * Send a mail message
   *
   * @param smtpServer         A String containing the SMTP Mail Server to send the mail
   * @param port               An int contianing the outgoing port of the smtp server.
   * @param from               A String containing the "From" email address for this message
   * @param to                 A String containing the "To" email address(es) for this message
   * @param cc                 A String containing the "CC" email address(es) for this message
   * @param bcc                A String containing the "BCC" email address(es) for this message
   * @param subject            A String containing the mail message subject
   * @param mailbody           A String containing the email message body.
   * @param attachmentFilepath   A String[] containing the full file path(s) to files to be Attached to this message
   * @param attachmentFilename   A String[] containing the name(s) the files are to be Attached as
   * @param mimeType             A String containing the mime type of the mail.
   *
   * @exception Address Exception
   * Is thrown of any of the supplied email addresses are malformed
   * @exception MessagingException
   * Is thrown of any problems occur during email sending with the exception of e_mail address errors.
   * @exception IOException
   * Is thrown if there are any problems opening/using the supplied file
   */
   public static void sendMail(String smtpServer, int port, String from, String to, String cc, String bcc, String subject, String mailbody, String[] attachmentFilepath, String[] attachmentFilename, String mimeType) throws AddressException, MessagingException, IOException
   {
      Message             mailMsg                 = null;
      MimeBodyPart[]      attachmentBodyPart      = null;
      Properties          props                   = null;
      Session             session                 = null;
      Multipart           multipart               = null;
      Enumeration         headers                 = null;
      String              currentAttachment       = "";

      try
      {
         // The -1 passed by every overload falls into this range check and becomes 25.
         if ((port < 0) || (port > 65355))
         {
            port     = 25;
         }

         //1: set up email server properties
         // The system properties are only defaults, so this message's host and port stay its
         // own, and so does the Session obtained next, when threads send through other servers.
         props         = new Properties(System.getProperties());
         props.put("mail.smtp.host", smtpServer);
         props.put("mail.smtp.port", String.valueOf(port));

         //2: get a Mail session
         session       = Session.getInstance(props, null);
        
         //3: set up the Message
         mailMsg       = new MimeMessage(session);

         //4: There are 3 possible types of recipient on an email - TO CC BCC 
         //    BCC differs from CC in that the addresses are hidden
         mailMsg.setFrom(new InternetAddress(from));    //set the from header
         // to is required. parse takes a comma-separated list and, with strict parsing off, is
         // lenient about address syntax. A null cc or bcc leaves that header unset.
         mailMsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false)); //set the to
         if (cc != null) 
         {
            mailMsg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false)); //set the cc
         }
         if (bcc != null) 
         {
            mailMsg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false)); //set the bcc
         }
         mailMsg.setSubject(subject); //set the subject

         //5: set up message text and attachments
         if ((attachmentFilepath != null) && (attachmentFilepath.length != 0))
         {
           //multipart/mixed
            multipart                   = new MimeMultipart();

           //1: create the main message body;
            MimeBodyPart body          = new MimeBodyPart();
            // Attachments turn the message into multipart/mixed, with the text body as the first
            // part. When nullString(mimeType) is empty the body is plain text; otherwise it is set
            // with the given MIME type.
            if (StringUtils.nullString(mimeType).equals(""))
            {
               body.setText(mailbody);  //set the body
            }
            else
            {
               body.setContent(mailbody, mimeType);
            }
            multipart.addBodyPart(body);

           //2: Attach one body part per file
            attachmentBodyPart       = new MimeBodyPart[attachmentFilepath.length];

            // One body part per path. currentAttachment is updated before the file is opened, so
            // the IOException handler can name the file that failed.
            for (int i = 0; i < attachmentBodyPart.length; i++)
            {
               attachmentBodyPart[i] = new MimeBodyPart();
               currentAttachment                     = attachmentFilepath[i];
               String      attachFilePath                     = attachmentFilepath[i];
               String      attachFileName                     = attachFilePath;
               // Display names are optional. The array may be shorter than the path array or hold
               // nulls, and any missing name falls back to the file path. Example: paths
               // {"/tmp/a.pdf", "/tmp/b.pdf"} with names {"Report.pdf"} attach the first as
               // Report.pdf and the second under its own path.
               if ((attachmentFilename != null) && (attachmentFilename.length > i) && (attachmentFilename[i] != null))
               {
                  attachFileName                     = attachmentFilename[i];
               }
               attachmentBodyPart[i].setDataHandler(new DataHandler(new ByteArrayDataSource(new File(attachFilePath), null)));
               attachmentBodyPart[i].setFileName(FileUtils.getName(attachFileName));
               multipart.addBodyPart(attachmentBodyPart[i]);
            }

            mailMsg.setContent(multipart);
         }
         else
         {
            // Without attachments the message is single-part, with the same plain-text or
            // MIME-type rule as the body part above.
            if (StringUtils.nullString(mimeType).equals(""))
            {
               mailMsg.setText(mailbody);  //set the body
            }
            else
            {
               mailMsg.setContent(mailbody, mimeType);
            }
         }

         mailMsg.setHeader("X-Java-Mailer", "eleventeenth Mail Solution v1.4");
         mailMsg.setSentDate(new Date()); //set the current date

         // saveChanges fills in derived headers such as Content-Type and Message-ID before
         // Transport.send delivers to every TO, CC and BCC address.
         mailMsg.saveChanges();

         //6: send the message
        Transport.send(mailMsg);
      }
      catch(AddressException e)
      {
         // AddressException extends MessagingException, so it has to be caught first or the later
         // clause would be unreachable. Every handler prints the stack trace, the addresses and
         // any headers set so far to standard output, then rethrows the same exception.
         e.printStackTrace(System.out);
         System.out.println("MAIL ERROR");
         System.out.println("Supplied parameters\n from: " + from + "\n to: " + to + "\n cc: " + cc + "\n bcc: " + bcc);
         System.out.println("Mail headers...");

         headers                 = mailMsg.getAllHeaders();
         while (headers.hasMoreElements())
         {
            Header   header     = (Header)headers.nextElement();
            System.out.println(header.getName() + " = " + header.getValue());
         }
         throw e;
      }
      catch(MessagingException e)
      {
         e.printStackTrace(System.out);
         System.out.println("MAIL ERROR");
         System.out.println("Supplied parameters\n from: " + from + "\n to: " + to + "\n cc: " + cc + "\n bcc: " + bcc);
         System.out.println("Mail headers...");

         headers                 = mailMsg.getAllHeaders();
         while (headers.hasMoreElements())
         {
            Header   header     = (Header)headers.nextElement();
            System.out.println(header.getName() + " = " + header.getValue());
         }
         throw e;
      }
      catch(NullPointerException e)
      {
         // Null pointer failures are logged the same way and rethrown unchanged.
         e.printStackTrace(System.out);
         System.out.println("MAIL ERROR");
         System.out.println("Supplied parameters\n from: " + from + "\n to: " + to + "\n cc: " + cc + "\n bcc: " + bcc);
         System.out.println("Mail headers...");

         headers                 = mailMsg.getAllHeaders();
         while (headers.hasMoreElements())
         {
            Header   header     = (Header)headers.nextElement();
            System.out.println(header.getName() + " = " + header.getValue());
         }
         throw e;
      }
      catch(IOException e)
      {
         // Only attachment loading throws IOException here, so currentAttachment names the file
         // that could not be read.
         e.printStackTrace(System.out);
         System.out.println("MAIL ERROR");
         System.out.println("Error Trying to open attachment, file : " + currentAttachment);
         System.out.println("Supplied parameters\n from: " + from + "\n to: " + to + "\n cc: " + cc + "\n bcc: " + bcc);
         System.out.println("Mail headers...");

         headers                 = mailMsg.getAllHeaders();
         while (headers.hasMoreElements())
         {
            Header   header     = (Header)headers.nextElement();
            System.out.println(header.getName() + " = " + header.getValue());
         }
         throw e;
      }
   }

   /**
   * Get the currntly defined mail server name
   */
   private static String getMailServer()
   {
      // Reads the MailServerName entry of the data dictionary. Every overload without a server
      // argument uses it.
      return com.prilazo.utils.PropertyFile.getDataDictionary().getString("MailServerName");
   }

}
