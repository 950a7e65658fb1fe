package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Automatically loads images from chunked resource files.
 */
public final class ResourceImages {

	/**
	 * Base name of the resource files.
	 */
	private String baseName;

	/**
	 * All possible resource data is stored in this complete
	 * flat byte array. All data from one resource chunk file
	 * is read into this array.
	 */
	private byte[] buffer;

	/**
	 * Size of the buffer in bytes.
	 */
	private int dataSize = 0;

	/**
	 * Currently loaded chunk number.
	 */
	private int currentChunk = -1;

	/**
	 * Number of resource chunks.
	 */
	private int chunkCount = 0;

	/**
	 * Chunked resource cross-reference information.
	 * A resource occupies 3 slots: the number of the chunk
	 * file holding it, its offset inside the <code>buffer</code>
	 * and its size in bytes.
	 */
	private int[] chunkIndex;

	/**
	 * Creates chunked resource reading engine.
	 */
	public ResourceImages(String baseName)
	{
		try {
			// file base name
			this.baseName = baseName;

			// data buffer at startup
			DataInputStream u = new DataInputStream(
				getClass().getResourceAsStream(
					"/"+this.baseName+".idx"));
			// The index file begins with the buffer size, so one buffer fits every chunk file and
			// is reused for each load.
			this.dataSize = u.readUnsignedShort();
			this.buffer = new byte[this.dataSize];

			// generate index
			this.chunkCount = u.readUnsignedShort();
			// Three slots per resource: chunk file number, offset inside that chunk and size in
			// bytes.
			this.chunkIndex = new int[this.chunkCount*3];
			for (int i = 0; i < this.chunkCount; i++)
			{
				this.chunkIndex[i*3+0] = u.readUnsignedByte();
				this.chunkIndex[i*3+1] = u.readUnsignedShort();
				this.chunkIndex[i*3+2] = u.readUnsignedShort();
			}
			u.close();

			// all set
			System.gc();
		} catch (Exception e) { }
	}

	/**
	 * Read specified chunk into the buffer.
	 */
	public final byte[] readChunk(int index)
	{
		// invalid index
		if (index < 0 || index >= this.chunkCount)
		{
			return null;
		}

		// not already loaded
		if (currentChunk != this.chunkIndex[index*3])
		{
			// where to read from
			this.currentChunk = this.chunkIndex[index*3];
			String chunkFile = ""+this.currentChunk;
			while (chunkFile.length() < 3)
			{
				// File names are zero-padded to three digits: chunk 7 reads "<base>.007".
				chunkFile = "0"+chunkFile;
			}

			try {
				// open chunk file
				DataInputStream u = new DataInputStream(
					getClass().getResourceAsStream(
						"/"+this.baseName+"."+chunkFile));

				// length of the chunk data
				int bufferSize = u.readUnsignedShort();
				// load only that many bytes into buffer
				u.readFully(this.buffer,0,bufferSize);
				u.close();
			}
			// probably no more chunks to read
			catch (Exception e)
			{
				// reset loaded chunk
				this.currentChunk = -1;
				// all done
				return null;
			}
		}

		// create chunk data structure from buffer
		int chunkSize = this.chunkIndex[index*3+2];
		if (chunkSize > 0)
		{
			// Each call returns a new copy, so callers may keep it after the buffer is reloaded.
			byte[] data = new byte[chunkSize];
			int chunkStart = this.chunkIndex[index*3+1];
			for (int i = 0; i < chunkSize; i++)
			{
				data[i] = this.buffer[chunkStart+i];
			}
			// return the data area
			return data;
		}

		// nothing to return
		return null;
	}

	/**
	 * Returns indicated chunked image.
	 * @return a new image created from the specified
	 * chunk data. or a 1x1 size image in case of an error.
	 */
	public final Image getImage(int index)
	{
		Image img = null;
		try {
			int size = -1;
			byte[] data = readChunk(index);
			if (index > -1 && index < this.chunkCount)
			{
				size = this.chunkIndex[index*3+2];
			}
			// A null chunk or bad size throws here and is replaced by a 1x1 image.
			img = Image.createImage(data,0,size);
		} catch (Throwable t) {
			img = Image.createImage(1,1);
		}

		// trigger a garbage collection after every image
		System.gc();
		// all done
		return img;
	}

}
