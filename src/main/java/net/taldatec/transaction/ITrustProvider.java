/*
 * Declares a serializable provider of signing services: a TSE transaction from a client timestamp,
 * the previous signature and a key, along with key and certificate details, JWS signatures, JSON
 * conversion, and creating or scheduling TAR backups.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.lang.reflect.Type;

public interface ITrustProvider extends Serializable
{
	public TseResponse tseTransact(String clientTs, String oldTseSignature, String aesKey);
 
	String getAesKey();

	String getCertSerialHex();
	
	String getPosNm();

	String getJWSSignature(String message);

	String getAlgSig();
	
	public String objectToJson(Object model, Type collectionType);

	public String tseTarBackup(String tarFileFullName, String certificatePin);

	public void scheduleCreateTseTarTask(String tseSelfTestUnlockPin, String tarFileNamePrefix)
			throws Exception;
}
