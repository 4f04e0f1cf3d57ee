/*
 * Builds MergedFileList over temporary folders and checks how files of the same name in several
 * folders become one FileList row. Rows are sorted by the given comparator. A filter rejecting a
 * row's front file drops the whole row. With the last constructor argument true, the renderer
 * shows a desktop entry's Name.
 */
package SolleNix.Custom;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.ListModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergedFileListTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	// Orders the rows by name, last first, so the order is the comparator's and not the folders'.
	private Comparator byNameDescending = new Comparator() {
		public int compare(Object o1, Object o2) {
			// A FileList's toString is its file name, as the assertions below show. Swapping the
			// arguments sorts last first: "z", then "shared", then "a".
			return ((FileList)o2).toString().compareTo(((FileList)o1).toString());
		}
	};
	
	private FileFilter all = new FileFilter() {
		public boolean accept(File file) {
			return true;
		}
	};
	
	@Test
	public void mergesFoldersByNameInComparatorOrder() throws IOException {
		
		File first = tmp.newFolder("first");
		File second = tmp.newFolder("second");
		new File(first, "a").createNewFile();
		new File(first, "shared").createNewFile();
		new File(second, "shared").createNewFile();
		new File(second, "z").createNewFile();
		
		MergedFileList list = new MergedFileList(
			new File[] {first, second}, all, byNameDescending, false);
		ListModel model = list.getModel();
		// Four files in all, but the two named shared make one row, so there are three rows.
		assertEquals(3, model.getSize());
		assertEquals("z", model.getElementAt(0).toString());
		assertEquals("a", model.getElementAt(2).toString());
		FileList shared = (FileList)model.getElementAt(1);
		assertEquals(2, shared.size());
		// Within the merged row the second folder's file comes first, even though that folder is
		// passed after the first one.
		assertEquals(new File(second, "shared"), shared.get(0));
		assertEquals(new File(first, "shared"), shared.get(1));
		
	}
	
	@Test
	public void filterOnTheFrontFileDropsTheWholeRow() throws IOException {
		
		File first = tmp.newFolder("first");
		final File second = tmp.newFolder("second");
		new File(first, "shared").createNewFile();
		new File(second, "shared").createNewFile();
		new File(first, "kept").createNewFile();
		
		FileFilter notInSecond = new FileFilter() {
			public boolean accept(File file) {
				// Rejects every file in the second folder. The front file of shared is
				// second/shared, so that row goes even though first/shared would pass, and only
				// kept remains.
				return !file.getParentFile().equals(second);
			}
		};
		MergedFileList list = new MergedFileList(
			new File[] {first, second}, notInSecond, byNameDescending, false);
		assertEquals(1, list.getModel().getSize());
		assertEquals("kept", list.getModel().getElementAt(0).toString());
		
	}
	
	@Test
	public void rendererShowsTheDesktopEntryName() throws IOException {
		
		File folder = tmp.newFolder("apps");
		FileWriter out = new FileWriter(new File(folder, "editor.desktop"));
		out.write("[Desktop Entry]\nName=Text Editor\n");
		out.close();
		
		MergedFileList list = new MergedFileList(
			new File[] {folder}, all, byNameDescending, true);
		// The renderer is asked directly for row 0's component, which is expected to be a JLabel
		// carrying the Name from editor.desktop.
		JLabel label = (JLabel)list.getCellRenderer().getListCellRendererComponent(
			list, list.getModel().getElementAt(0), 0, false, false);
		assertEquals("Text Editor", label.getText());
		
	}
	
}
