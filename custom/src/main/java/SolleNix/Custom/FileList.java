package SolleNix.Custom;

import java.io.File;
import java.util.ArrayList;

// A list of File objects that share the same file name.  The first item
// in the list supplies the name shown by toString().
class FileList extends ArrayList {
	
	public String toString() {
		
		// An empty list throws IndexOutOfBoundsException here, but MergedFileList only builds
		// lists holding at least one file.
		File file = (File)get(0);
		return file.getName();
		
	}
	
}
