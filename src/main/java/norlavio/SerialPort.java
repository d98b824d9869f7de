package norlavio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A serial device opened as a plain file for reading and writing. The line keeps the speed and
 * mode the system gave it; baudrate and flags are taken as the subclass passes them.
 */
public class SerialPort {
    private final RandomAccessFile mFile;
    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // Throws FileNotFoundException (an IOException) when the device is missing or not writable;
        // "rw" alone would make a missing device as a plain file.
        if (!device.exists()) {
            throw new FileNotFoundException(device.getPath());
        }
        // "rw" opens the device for both directions through one descriptor; baudrate and flags are
        // not applied to it here.
        mFile = new RandomAccessFile(device, "rw");
        // Both streams wrap the descriptor of mFile, so reading and writing share one open device.
        mFileInputStream = new FileInputStream(mFile.getFD());
        mFileOutputStream = new FileOutputStream(mFile.getFD());
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    /**
     * Closing mFile closes the shared descriptor, so both returned streams fail after this. An
     * IOException is printed here, not passed on.
     */
    public void close() {
        try {
            mFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
