/*
 * Converts passwords to stored forms and back: DES in ECB mode with PKCS5 padding under one of two
 * built-in keys, or a one-way MD5 hex digest. Each key starts as an int array that compileKey
 * turns into dash-separated decimals, and cookKey parses those into a DES key that is cached in a
 * static field on first use. encryptPassword1 writes the ciphertext as three-digit decimal groups
 * inside the encrypted markers, and decryptPassword1 reverses that, while decryptPassword2 reads
 * dash-separated decimals. The prefix checks tell encrypted and hashed values apart from plain
 * ones.
 */
package eu.fenvatia.monitoring.impl.security;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecUtils 
{
    private final static String HASHED_PREFIX = "[MD5-Hash:";
    /**
     * encryptPassword1 follows this with an extra '[' and closes with "]]", which decryptPassword1
     * strips again.
     */
    private final static String ENC_PREFIX = "[Encrypted:";
    /**
     * Created by the first call that needs them and reused afterwards; key 1 serves
     * encryptPassword1 and decryptPassword1, key 2 only decryptPassword2.
     */
    private static Key m_passwordKey1 = null;
    private static Key m_passwordKey2 = null;
     
    private static String getPwdKey2()
    {
        int[] arr = new int[8];
        arr[0] = 0;
        arr[1] = 0;
        arr[2] = 0;
        arr[3] = 0;
        arr[4] = 0;
        arr[5] = 0;
        arr[6] = 0;

        return compileKey(arr);
    }    
    private static String getPwdKey1()
    {
        int[] arr = new int[15];
        arr[0] = 0;
        arr[1] = 0;
        arr[2] = 0;
        arr[3] = 0;
        arr[4] = 0;
        arr[5] = 0;
        arr[6] = 0;
        arr[7] = 0; 
        arr[8] = 0;
        arr[9] = 0;
        arr[10] = 0;
        arr[11] = 0;
        arr[12] = 0;
        arr[13] = 0;        
        
        return compileKey(arr);
    }

    /**
     * Parses dash-separated decimals into bytes and builds a DES key from them; DESKeySpec needs
     * at least 8 bytes and reads only the first 8.
     */
    private static Key cookKey(String keyString) throws Exception
    {
         try
         {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i;
            StringTokenizer st = new StringTokenizer(keyString, "-", false);
            while (st.hasMoreTokens())
            {
               i = Integer.parseInt( st.nextToken() );
               // write keeps only the low 8 bits of the int, so 266 would be written as 10.
               bos.write( i ); 
            }

            byte[] bytes = bos.toByteArray();

            DESKeySpec keySpec = new DESKeySpec(bytes);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            return skf.generateSecret(keySpec);
         }
         catch (Exception e)
         {
            throw new Exception("error while creating key: " + e.getMessage());
         }
    }
    /**
     * Adds 11 to each element and joins the results with '-', so {3, 4} becomes "14-15"; index 0
     * is read first, so the array must not be empty.
     */
    private static String compileKey(int[] keyBytes)
    {
        StringBuffer sb = new StringBuffer(26);

        sb.append(keyBytes[0] + 11);
        for (int i = 1; i < keyBytes.length; i++)
        {
            sb.append("-");
            sb.append(keyBytes[i] + 11);
        }

        return sb.toString();
    }

    /**
     * Writes unsigned decimals joined by '-', the format decryptPassword2 splits, so {-1, 16}
     * gives "255-16".
     */
    private static String formatKey(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();
        byte b;
        for (int i=0; i<bytes.length; i++)
        {
            b = bytes[i];
            sb.append( 0xFF&b );
            if (i+1 < bytes.length) sb.append("-");
        }
        return sb.toString();
    }

    /**
     * Writes each byte as a three-digit unsigned decimal with no separator, so {7, -56} gives
     * "007200"; the fixed width lets decryptPassword1 cut the text back into bytes.
     */
    private static String formatKey1(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();
        int i;
        byte b;
        for (i=0; i<bytes.length; i++)
        {
            b = bytes[i];
            int ival = 0xFF&b;
            String sval = ""+ival;
            while (sval.length() < 3) sval = "0"+sval;
            sb.append(sval);
        }
        return sb.toString();
    }
    
    public static String decryptPassword1(String password) throws Exception
    {
        try
        {
            // Markers are stripped only when both ends are present; a bare digit string is also
            // accepted.
            if ( password.startsWith(ENC_PREFIX+"[")
                    && password.endsWith("]]") ) password = password.substring((ENC_PREFIX+"[").length(), password.length()-2);

            if ( m_passwordKey1 == null ) m_passwordKey1 = cookKey( getPwdKey1() );

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i;

            // A length that is not a multiple of 3 makes substring throw, which is reported as a
            // decryption error.
            for (i=0; i<password.length(); i+=3)
            {
                bos.write( Integer.parseInt( password.substring(i, i+3) ) );
            }

            // DES needs whole 8-byte blocks, so the digit text must be a multiple of 24 characters
            // or doFinal fails.
            byte[] input = bos.toByteArray();
            // create a DES cipher
            Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            // Initialize the cipher for decryption
            desCipher.init(Cipher.DECRYPT_MODE, m_passwordKey1);

            // Decrypt the ciphertext
            byte[] cleartext = desCipher.doFinal(input);
            return new String( cleartext, "UTF-8");
            
        }
        catch (Exception e)
        {
            throw new Exception("could not decrypt ("+e.getMessage()+")");
        }
    }

    public static String decryptPassword2(String password) throws Exception
    {
        try
        {
            if ( m_passwordKey2 == null ) m_passwordKey2 = cookKey( getPwdKey2() );

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i;

            // Expects the dash-separated decimals that formatKey produces, each reduced to its low
            // byte by write.
            String[] parts = password.split("-");
            for (i=0; i<parts.length; i++)
            {
                bos.write( Integer.parseInt(parts[i]) );
            }

            byte[] input = bos.toByteArray();
            // create a DES cipher
            Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            // Initialize the cipher for decryption
            desCipher.init(Cipher.DECRYPT_MODE, m_passwordKey2);

            // Decrypt the ciphertext
            byte[] cleartext = desCipher.doFinal(input);
            return new String( cleartext, "UTF-8");
            
        }
        catch (Exception e)
        {
            throw new Exception("could not decrypt ("+e.getMessage()+")");
        }
    }

    /**
     * PKCS5 always adds 1 to 8 bytes, so a 5-byte password gives 8 cipher bytes (24 digits), and
     * an 8-byte one gives 16 bytes (48 digits).
     */
    public static String encryptPassword1(String password) throws Exception
    {
        try
        {
            if ( m_passwordKey1 == null ) m_passwordKey1 = cookKey( getPwdKey1() );
            
            Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            // Initialize the cipher for encryption
            desCipher.init(Cipher.ENCRYPT_MODE, m_passwordKey1);

            byte[]      cleartext = password.getBytes("UTF-8");      
            // Encrypt the cleartext
            byte[] ciphertext = desCipher.doFinal(cleartext);

            return ENC_PREFIX+"["+formatKey1(ciphertext).replace("-", "")+"]]";
            
        }
        catch (Exception e)
        {
            throw new Exception("could not encrypt: "+e.getMessage());
        }
    }

    /**
     * Produces lowercase hex with two characters per byte, so MD5's 16 bytes give 32 characters;
     * if MD5 is unavailable, the stack trace is printed and an empty string is returned.
     */
    private static String getMD5Hash( String password )
    {
        String hexByte;
        MessageDigest mdAlgorithm;
        StringBuffer hexString = new StringBuffer();
        
        try 
        {
            mdAlgorithm = MessageDigest.getInstance("MD5");
            mdAlgorithm.update(password.getBytes());

            byte[] digest = mdAlgorithm.digest();

            for (int i = 0; i < digest.length; i++) 
            {
               hexByte = Integer.toHexString(0xFF & digest[i]);

               if (hexByte.length() < 2) 
               {
                   hexByte = "0" + hexByte;
               }

               hexString.append(hexByte);
           }
        } 
        catch (NoSuchAlgorithmException ex) 
        {
            ex.printStackTrace();
        }
        
        return hexString.toString();
    }
        
    /**
     * Puts the delimiter only between elements: {"a","b"} with ", " gives "a, b", and an empty
     * array gives "".
     */
    public static String join(String[] arr, String delimiter)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<arr.length; i++)
        {
            buffer.append(arr[i]);
            if (i+1<arr.length) buffer.append(delimiter);
        }
        return buffer.toString();
    }
    
    public static boolean isEncrypted1(String str)
    {
        return str.startsWith(ENC_PREFIX);
    }
    public static boolean isMD5Hashed(String str)
    {
        return str.startsWith(HASHED_PREFIX);
    }
    
    /**
     * Gives "[MD5-Hash:" plus 32 hex characters plus "]", the form isMD5Hashed recognizes.
     */
    public static String hashPassword(String password)
    {
        //produce MD5 hash
        return HASHED_PREFIX+getMD5Hash(password).toLowerCase()+"]";
    }
}
