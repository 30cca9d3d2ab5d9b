/*
 * Keeps a named set as two insertion-ordered lists: member strings, and the SetDescriptors this
 * set depends on. addContent and addDependency check with contains and depends and skip an item
 * already present, so each add costs a linear scan. addDependency also refuses a descriptor whose
 * name equals this set's own name. toString and show turn the set into text.
 */
package pnfg.ir;

import java.util.LinkedList;
import java.util.ListIterator;

public class SetDescriptor
{
	// The set name.
	public String set;
	// The sets that this depends on.
	public LinkedList dependencies;
	// The members of this set.
	public LinkedList contents;
	// This is used as a possible pointer to the index
	// of this set in a SetList.
	public Integer index;

	public SetDescriptor(String set)
	{
		this.set = set;
		dependencies = new LinkedList();
		contents = new LinkedList();
	}

	/**
	 * Dependencies are matched by name, not by reference, so two distinct descriptors with the
	 * same name count as one dependency.
	 */
	public boolean depends(String set)
	{
		ListIterator li = dependencies.listIterator();

		while(li.hasNext())
			if(set.equals(((SetDescriptor)li.next()).set))
				return true;

		return false;
	}

	public boolean contains(String obj)
	{
		ListIterator li = contents.listIterator();

		while(li.hasNext())
			if(obj.equals((String)li.next()))
				return true;

		return false;
	}

	// Dumps the contents of the set into a String array
	public String[] contentsArray()
	{
		// The array is sized once from contents, so later adds do not appear in a returned array.
		String [] str = new String[contents.size()];

		int offset = 0;
		ListIterator li = contents.listIterator();
		while(li.hasNext())
		{
			str[offset] = (String)li.next();
			offset++;
		}

		return str;
	}

	public boolean addDependency(SetDescriptor dep)
	{
		if(!set.equals(dep.set) && !depends(dep.set))
		{
			dependencies.add(dep);
			return true;
		}
		return false;
	}

	public boolean addContent(String obj)
	{
		if(!contains(obj))
		{
			contents.add(obj);
			return true;
		}
		return false;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer(set);
		buf.append(" = {\n");

		ListIterator li = contents.listIterator();
		// For contents a and b this yields "name = {\n   a,\n   b\n}\n"; an empty set gives "name
		// = {\n\n}\n".
		if(li.hasNext())
		{
			String cont = (String)li.next();
			buf.append("   ");
			buf.append(cont);
		}
		while(li.hasNext())
		{
			String cont = (String)li.next();
			buf.append(",\n");
			buf.append("   ");
			buf.append(cont);
		}

		buf.append("\n}\n");

		return buf.toString();
	}

	public String show()
	{
		StringBuffer buf = new StringBuffer("");

		buf.append(set);
		buf.append(" (");

		ListIterator li = dependencies.listIterator();
		if(li.hasNext())
			buf.append(((SetDescriptor)li.next()).set);
		while(li.hasNext())
		{
			SetDescriptor d = (SetDescriptor)li.next();
			buf.append(",");
			buf.append(d.set);
		}

		buf.append(") = {");

		ListIterator li2 = contents.listIterator();
		if(li2.hasNext())
		{
			String cont = (String)li2.next();
			buf.append(cont);
		}
		while(li2.hasNext())
		{
			String cont = (String)li2.next();
			buf.append(",");
			buf.append(cont);
		}
		buf.append("}");

		return buf.toString();
	}
}
