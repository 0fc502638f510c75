package com.prinodex.share;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivilegedAction;
import java.security.PublicKey;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import sun.security.action.GetPropertyAction;

/** An EncryptedZipFileWriter writes a zip file where each part is separately encrypted.
 */
public class EncryptedZipFileWriter extends EncryptedZipFileBase implements ZipFileWriter
{
    List<PublicKey>  _keys;
    private ZipOutputStream _zipOS;
    
    /** Open a file for writing */
    public EncryptedZipFileWriter( File filename, List<PublicKey> keys ) 
        throws IOException, GeneralSecurityException
    {
        super(filename);
        _keys = keys;
        
        _sessionCipher.init( Cipher.ENCRYPT_MODE, _sessionKey );
    }

    /** The directory named by the java.io.tmpdir system property.  */
    public static File getTempDir()
    {
        if ( TempDir == null ) 
        {
            PrivilegedAction<String> action = new GetPropertyAction("java.io.tmpdir");
            TempDir = (String) AccessController.doPrivileged(action);
        }
        return new File( TempDir );
    }
    

    /** Open the zip file for writing */
    @Override
    public void open() throws IOException, GeneralSecurityException
    {
        if ( _zipOS != null ) throw new IllegalStateException("Zip file has already been opened once");
        _zipOS = new ZipOutputStream( new FileOutputStream(this) ); 
        writeSessionKeys();
    }
    
    /**
     * Add an entry to the zip file for each owner of the file.
     * This function should only be called internally once 'open' has
     * been called.
     * @throws GeneralSecurityException 
     */
    private void writeSessionKeys() throws IOException, GeneralSecurityException
    {
        byte [] sessionKey = _sessionKey.getEncoded();
        for ( PublicKey key : _keys ) 
        {
            _keyCipher.init( Cipher.ENCRYPT_MODE, key );
            byte [] bytesForKey = _keyCipher.doFinal(sessionKey);
            String entryName = fileNameForKey(key);
            _zipOS.putNextEntry(new ZipEntry(entryName));
            _zipOS.write(bytesForKey);
            _zipOS.closeEntry();
        }
    }

    /** Close the file 
     * @throws IOException */
    @Override
    public void close() throws IOException
    {
        _zipOS.close();
    }    
    
    /** Add a file to the zip file */
    @Override
    public void addFile( String filename ) throws IOException, GeneralSecurityException
    {
        addFile( new File( filename ) );
    }
    
    /** Add a file to the zip file */
    @Override
    public void addFile( File f ) throws IOException, GeneralSecurityException
    {
        if (_zipOS == null) open();
        
        _zipOS.putNextEntry( new ZipEntry( f.getName() ) );
        FileInputStream fis = new FileInputStream(f);
        
        _sessionCipher.init( Cipher.ENCRYPT_MODE, _sessionKey);
        
        // Closing the cipher stream must only flush, not close, the zip stream.
        CipherOutputStream cos = new CipherOutputStream(new BufferedOutputStream(this._zipOS) 
        {
            @Override
            public void close() throws IOException
            {
                flush();
            }
        }, _sessionCipher);
        
        
        if ( null == cos ) throw new IOException("Internal error creating cipher output stream");
        int totalSize = 0;
        byte [] b = new byte[2048]; // Read from file 2K bytes at a time.
        int len;
        do 
        {
            len = fis.read( b );
            if ( len > 0 )
            {
                totalSize += len;
                cos.write(b, 0, len);
            }
        } while ( len > 0 );
                
        cos.close();
        fis.close();
        _zipOS.closeEntry();        
    }

    @Override
    public File getFile()
    {
        return this;
    }

    
}
