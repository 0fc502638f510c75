package com.prinodex.share;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**  A zip file reader where the individual entries are encrypted.
 * 
 * The entries are encrypted with a single session key.  The session key is 
 * wrapped with each of the recipients' public keys and written out as a 
 * separate entry, named after that public key, in the zip file.
 * 
 * If the zip file does not contain a session key for our public key, the
 * constructor fails with an IOException.
 */
public class EncryptedZipFileReader extends EncryptedZipFileBase implements ZipFileReader
{
    ZipFile  _zipFile = new ZipFile(this);
    PrivateKey _myKey;
    
    /** Open an encrypted zip file for reading. */
   public EncryptedZipFileReader( File filename, PublicKey pubKey, PrivateKey priKey )
    throws ZipException, IOException, GeneralSecurityException
   {
       super(filename);
       _myKey = priKey;
       ZipEntry ze = getEntry( fileNameForKey(pubKey) );
       if (null == ze)
       {
           // The file does not contain a session key for us.
           throw new IOException("Zip file not encrypted to our private key");
       }
       InputStream is = _zipFile.getInputStream(ze);
       int toRead = is.available(); 
       byte [] sessionKey = new byte[ toRead ];
       int count = 0;
       while (count < toRead)
       {
           count += is.read( sessionKey, count, toRead - count );
       }
       
       _keyCipher.init(Cipher.DECRYPT_MODE, priKey);
       sessionKey = _keyCipher.doFinal(sessionKey);
       
       SecretKeySpec k = new SecretKeySpec(sessionKey,"Blowfish");

       _sessionKey = k;
       _sessionCipher.init(Cipher.DECRYPT_MODE, _sessionKey);
   }


   @Override
   public Enumeration<? extends ZipEntry> entries()
   {
       return _zipFile.entries();
   }

   @Override
   public ZipEntry getEntry(String name)
   {
       return _zipFile.getEntry(name);
   }
   
   @Override
   public InputStream getInputStream( ZipEntry entry ) throws IOException, GeneralSecurityException
   {
       _sessionCipher.init(Cipher.DECRYPT_MODE, _sessionKey);

       final InputStream stream = _zipFile.getInputStream(entry);
       return new CipherInputStream( stream, _sessionCipher )
       {
           /** Closing only closes the underlying entry stream */
           @Override
           public void close() throws IOException
           {
               stream.close();
           }
       };
   }
   
   @Override
   public void close() throws IOException
   {
       _zipFile.close();
   }
   
   @Override
   public File getFile()
   {
       return this;
   }
}
