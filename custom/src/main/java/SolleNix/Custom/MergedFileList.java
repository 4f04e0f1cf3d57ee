/*
 * Shows the files found in several folders in a single-selection Swing list, merging files that
 * share a name into one row. The constructor lists every folder, groups the files by name into
 * FileList objects, keeps the groups whose first file passes the filter, sorts them with the
 * comparator and installs them as the model. A renderer labels each row with the first display
 * name that differs from the plain name and, if enabled, with the first special icon that differs
 * from the system icon.
 */
package SolleNix.Custom;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileSystemView;

public class MergedFileList extends JList {
	
	private File[] folders;
	private FileFilter filter;
	private Comparator comparator;
	private boolean showSystemIcons;
	
	public MergedFileList(
		File[] folders,
		FileFilter filter,
		Comparator comparator,
		boolean showSystemIcons) {
		
		this.folders = folders;
		this.filter = filter;
		this.comparator = comparator;
		this.showSystemIcons = showSystemIcons;
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Get all the files from the specified folders
		ArrayList files = new ArrayList();
		for(int i=0; i<this.folders.length; i++) {
		
			File folder = this.folders[i];
			// Null or missing folders are skipped without error.
			if(folder != null && folder.exists()) {
				
				// listFiles() gives null for non-directories or on I/O errors
				File[] contents = folder.listFiles();
				if(contents != null)
					files.addAll(Arrays.asList(contents));
				
			}
			
		}
		
		// Group them into lists with the same file name
		HashMap hash = new HashMap();
		Iterator it = files.iterator();
		while(it.hasNext()) {
		
			File file = (File)it.next();
			String name = file.getName();
			List list = (List)hash.get(name);
			if(list != null) {
				
				// Files from later folders go to the front of the list
				list.add(0, file);
				
			}
			else {

				list = new FileList();
				list.add(file);
				hash.put(name, list);
				
			}
			
		}
		
		// Build the list model
		ArrayList sorted = new ArrayList();
		Iterator jt = hash.keySet().iterator();
		while(jt.hasNext()) {
		
			String key = (String)jt.next();
			List list = (List)hash.get(key);
			// Only the first file of a group is tested, so the whole group is kept or dropped
			// together.
			if(filter.accept((File)list.get(0)))
				sorted.add(list);
			
		}
		
		// The comparator is given FileList groups, not single File objects.
		Collections.sort(sorted, comparator);
		DefaultListModel model = new DefaultListModel();
		it = sorted.iterator();
		while(it.hasNext())
			model.addElement(it.next());
		setModel(model);

		setCellRenderer(new DefaultListCellRenderer() {
		
			public Component getListCellRendererComponent(
				JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus);
					
				File file;
				String[] names;
				String mainName;
				
				// Get the text to display (the first display name that
				// differs from the plain file name)
				List fileList = (List)value;
				names = new String[fileList.size()];
				int i=0;
				Iterator it = fileList.iterator();
				while(it.hasNext()) {
					
					file = (File)it.next();
					
					String name = FileUtils.getDisplayName(file);
					names[i++] = name;
					
				}
				file = (File)fileList.get(0);
				mainName = file.getName();
				// A file with an empty name, such as a file system root, falls back to its path.
				if(mainName == null || mainName.length() == 0)
					mainName = file.getPath();

				String name = null;
				for(i=0; i<names.length; i++) {
					
					if(names[i] != null &&
						names[i].length() != 0 && !names[i].equals(mainName)) {
						
						name = names[i];
						break;
						
					}
					
				}
				
				// If every display name is null, empty or equal to the plain name, the row shows
				// the plain name.
				if(name == null || name.length() == 0)
					name = mainName;
					
				setText(name);
				
				if(showSystemIcons) {
				
					// Get all file icons
					Icon[] icons = new Icon[fileList.size()];
					i = 0;
					it = fileList.iterator();
					while(it.hasNext()) {
					
						icons[i++] = FileUtils.getSpecialIcon(
							(File)it.next(), list.isEnabled());
						
					}
					
					// Is there a special icon?
					file = (File)fileList.get(0);
					Icon systemIcon = FileSystemView.getFileSystemView().getSystemIcon(file);
					Icon icon = null;
					
					for(i=0; i<icons.length; i++) {
						
						if(icons[i] != null && !icons[i].equals(systemIcon)) {
							
							icon = icons[i];
							break;
							
						}
						
					}
					if(icon == null)
						icon = systemIcon;
						
					// When neither a special nor a system icon is found, the icon from the
					// superclass call is kept.
					if(icon != null)
						setIcon(icon);
					
				}
				
				return this;

			}

		});

	}

}
