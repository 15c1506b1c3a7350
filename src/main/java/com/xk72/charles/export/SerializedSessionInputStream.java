package com.xk72.charles.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.util.logging.Logger;

/**
 * Object input stream that replaces the serialVersionUID of each class
 * descriptor read with that of the local class, so that sessions written
 * with other versions of the classes can still be read.
 */
public final class SerializedSessionInputStream extends ObjectInputStream {
	/**
	 * Logs under the importer's logger name, so its messages appear with the importer's.
	 */
	private static final Logger logger = Logger.getLogger("com.xk72.charles.export.SerializedSessionImporter");
	
	public SerializedSessionInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	@SuppressWarnings("nls")
	protected final ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
	    ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
	    
	    final Class<?> localClass;
	    try {
	    	// Class.forName resolves the name with the class loader of this class.
	    	localClass = Class.forName(resultClassDescriptor.getName());
	    } catch (ClassNotFoundException e) {
	    	SerializedSessionInputStream.logger.severe("No local class for " + resultClassDescriptor.getName() + ": " + e);
	    	// With no local class the descriptor is returned unchanged, so reading an object of
	    	// that class still fails later.
	    	return resultClassDescriptor;
	    }
	    
	    ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
	    if (localClassDescriptor != null) {
	        final long localSUID = localClassDescriptor.getSerialVersionUID();
	        final long streamSUID = resultClassDescriptor.getSerialVersionUID();
	        
	        if (streamSUID != localSUID) {
	        	// the stream's suid differs from the local class's: overwrite it with the local one
	        	try {
	        		// Writes the private suid field by reflection. If that fails, it is only
	        		// logged and the mismatch stays, so the read fails as with a plain
	        		// ObjectInputStream.
	        		Field f = resultClassDescriptor.getClass().getDeclaredField("suid");
	        		f.setAccessible(true);
	        		f.set(resultClassDescriptor, localSUID);
	        	} catch (NoSuchFieldException e) {
					SerializedSessionInputStream.logger.severe("Failed to doctor resultClassDescriptor: " + e);
				} catch (SecurityException e) {
					SerializedSessionInputStream.logger.severe("Failed to doctor resultClassDescriptor: " + e);
				} catch (IllegalArgumentException e) {
					SerializedSessionInputStream.logger.severe("Failed to doctor resultClassDescriptor: " + e);
				} catch (IllegalAccessException e) {
					SerializedSessionInputStream.logger.severe("Failed to doctor resultClassDescriptor: " + e);
				}
	        }
	    }

	    return resultClassDescriptor;
	}
}
