package com.prinodex.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** Manages the encryption of files for holter projects.
 * 
 * Most of the work is offloaded either to ZipFileReader, or ZipFileWriter.
 */

public class EncryptionManager extends Properties
{
    public EncryptionManager()
    {
    }

    /** Create a manager with the keyring loaded from the given file. */
    public EncryptionManager(File keys) throws FileNotFoundException, IOException
    {
        load(keys);
    }
    
    /** This does not return just a regular encryption manager, rather it returns 
     * the kind of object that should be used for getting files in and out of a zip
     * file.
     * 
     * @return EncryptionManager or PlainfileManager, depending on the situation
     * @throws IOException 
     */
    public static EncryptionManager getHolterManager() throws IOException
    {
        EncryptionManager mgr = null;
        if(!Feature.ENCRYPTED_EXPORT_FILES.isActive())
            mgr = new PlainfileManager();
        else
            mgr = new EncryptionManager();
        try {
            File properties = new File("keyring.properties");
            if (properties.exists()) 
            {
                mgr.load(properties);
            }
            else 
            {
                mgr.generateKeyPair();
                mgr.save(properties);
            }
            return mgr;
        } catch (NoSuchAlgorithmException e) {
            IOException ex = new IOException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }
    
    /** Saves the keyring to disk 
     * @throws IOException 
     * @throws FileNotFoundException */
    public void save(File file) throws FileNotFoundException, IOException
    {
        store(new FileOutputStream(file),"Holter Keyring verion 1");
    }
    
    /** Loads the keyring from disk 
     * @throws IOException 
     * @throws FileNotFoundException */
    public void load(File file) throws FileNotFoundException, IOException
    {
        load(new FileInputStream(file));
    }

    
    private static char [] HEX = "0123456789ABCDEF".toCharArray();
    /** Generate a sha1 fingerprint from a key, output as upper case hex prefixed with 0x */
    public static String keyFingerprintString( PublicKey key )
    {
        try 
        {
            MessageDigest m = MessageDigest.getInstance("SHA");
     
            m.update( key.getEncoded() );

            StringBuffer str = new StringBuffer("0x");
            byte [] b = m.digest();
            for ( int i : b ) 
            {
                i = i & 255;
                str.append( HEX[i >> 4 & 15] );
                str.append( HEX[i & 15] );
            }
            return str.toString();
        } 
        catch (NoSuchAlgorithmException e) 
        {
            //
            // This shouldn't happen because we expect sha to always be present.
            //
            throw new RuntimeException(e);
        }
    }
    
    /** Get a ZipFileWriter for the specified file. */
    public ZipFileWriter getZipFileWriter( File zipFile ) throws IOException, GeneralSecurityException 
    {
        return getZipFileWriter(zipFile, new ArrayList(0));
    }
    
    public ZipFileWriter getZipFileWriter( File zipFile, List<String> addresses ) throws IOException, GeneralSecurityException 
    {
        List<String> actual = new ArrayList<String>(addresses);
        actual.add((String) get("self"));

        List<PublicKey> keysForEncryption = new ArrayList<PublicKey>();
        
        for ( String addr : actual ) 
        {
            PublicKey key = getPublicKey(addr);
            if ( key != null ) keysForEncryption.add(key);
        }

        return new EncryptedZipFileWriter(zipFile, keysForEncryption);
    }    

    /** Read a zip file for a recipient.
     * 
     * Since a zip file may or may not be encrypted, it looks at the contents of the zip 
     * to figure out if it is encrypted.
     * @throws IOException 
     * @throws ZipException 
     * @throws GeneralSecurityException */
    public ZipFileReader getZipFileReader( File zipFile ) throws ZipException, IOException, GeneralSecurityException
    {
        ZipFile zFile = new ZipFile(zipFile);
        try
        {
            Enumeration<? extends ZipEntry> entries = zFile.entries();
            while (entries.hasMoreElements()) 
            {
                if ( entries.nextElement().getName().contains(EncryptedZipFileBase.DirMetafileName) )
                {
                    PrivateKey priKey = getPrivateKey();
                    PublicKey pubKey = getPublicKey();
                    return new EncryptedZipFileReader(zipFile, pubKey, priKey);
                }
            }
        }
        finally
        {
            zFile.close();
        }
        return new PlainZipFileReader( zipFile );
    }


    /** Generate a new keypair for ourselves. */     
    public boolean generateKeyPair() throws NoSuchAlgorithmException
    {
       KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
       KeyPair pair = keygen.generateKeyPair();
       PrivateKey pri = pair.getPrivate();
       PublicKey pub = pair.getPublic();
       String id = keyFingerprintString(pub);
       put("self", id);
       put(id+"/private",Base64.encodeBytes(pri.getEncoded()));
       put(id+"/public",Base64.encodeBytes(pub.getEncoded()));
       
       return true;
    }
    
    public PrivateKey getPrivateKey()
    {
        try 
        {
            String keyName = (String) get("self");
            String privateKey = (String) get( keyName+"/private" );
            if (privateKey == null) return null;
            byte [] b = Base64.decode( privateKey );
            KeySpec keySpec = new PKCS8EncodedKeySpec( b );
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(keySpec);
    
            
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) 
        {
            e.printStackTrace();
        }
        return null;
    }

    /** Get our public key */
    public PublicKey getPublicKey()
    {
        return getPublicKey( (String) get("self"));        
    }
    
    public PublicKey getPublicKey(String address)
    {
        try 
        {
            String publicKey = (String) get( address+"/public" );
            if (publicKey == null) return null;
            byte [] b = Base64.decode( publicKey );
            KeySpec keySpec = new X509EncodedKeySpec( b );
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(keySpec);
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
    
    
    
}
