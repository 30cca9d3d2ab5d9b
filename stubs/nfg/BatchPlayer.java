// Stand-in for the outside nfg player (the .nfg interpreter), written for this project.
package nfg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays an .nfg file as petri/Printer writes it (nfgPrint or nfgPrintToFile) without a user: the
 * commands come from applyAction, and every move can be taken back.
 *
 * A place holds at most one token. A fragment is a transition: it is enabled when all its tails
 * are marked, and firing it takes the tokens of its tails and marks its heads. A place that is a
 * tail and a head is only tested (a context arc). A fragment with actions = "cmd" is the input
 * transition of a command: it has no tails and fires only when the command is applied, marking
 * the command place (e.g. "_at_you_take_lamp") that the command's triggers take together with
 * Idle. All other fragments fire by themselves, in file order, until none is enabled: after the
 * axiom is marked (which runs the start action from the place "start") and after each command.
 */
public class BatchPlayer {
	/** The last move could not be done (or, emptiable, changed nothing). */
	public boolean error;
	/** The win place or the lose place is marked. */
	public boolean won, lost;
	/** The last move changed no place. */
	public boolean nulleffect;
	/** The commands applied, oldest first. */
	public LinkedList<String> issued = new LinkedList<String>();

	/** Places by label, in the order the file names them. */
	LinkedHashMap<String, Place> places = new LinkedHashMap<String, Place>();
	LinkedList<Fragment> fragments = new LinkedList<Fragment>();
	Place win, lose;
	/** The marked places. */
	HashSet<Place> marked = new HashSet<Place>();
	/** The marking before each applied command, in step with issued. */
	LinkedList<HashSet<Place>> history = new LinkedList<HashSet<Place>>();

	/** One transition of the net. */
	static class Fragment {
		LinkedList<Place> tails = new LinkedList<Place>();
		LinkedList<Place> heads = new LinkedList<Place>();
		/** The text the game prints when it fires; the batch players print nothing. */
		String output;
		/** The command that fires it, or null. */
		String actions;
	}

	/** Comments, quoted strings, punctuation, and names (anything else up to a blank or punctuation). */
	private static final Pattern TOKEN = Pattern.compile("/\\*.*?\\*/|\"[^\"]*\"|[{}=;,]|[^\\s{}=;,\"]+", Pattern.DOTALL);

	/**
	 * Loads the file, marks the axiom and runs the net until it is quiet. False when the file
	 * cannot be read.
	 */
	public boolean main(String nfgFile) {
		try {
			read(new String(Files.readAllBytes(Paths.get(nfgFile))));
		} catch (IOException e) {
			System.err.println("ERROR: Cannot read nfg file \"" + nfgFile + "\": " + e);
			return false;
		}
		run();
		won = marked.contains(win);
		lost = marked.contains(lose);
		return true;
	}

	/**
	 * Reads "name = values;" statements. Inside "fragment { }" they are tails, heads, output and
	 * actions; outside, axiom, win and lose. Everything else Printer writes (name, tset, mutex,
	 * comments, totals) is passed over.
	 */
	void read(String text) {
		Fragment fragment = null;
		LinkedList<String> statement = new LinkedList<String>();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			String token = m.group();
			if (token.startsWith("/*")) {
				continue;
			} else if (token.equals("{")) {
				if ("fragment".equals(statement.peekLast())) {
					fragment = new Fragment();
					fragments.add(fragment);
				}
				statement.clear();
			} else if (token.equals("}")) {
				fragment = null;
				statement.clear();
			} else if (token.equals(";")) {
				define(statement, fragment);
				statement.clear();
			} else if (!token.equals(",")) {
				statement.add(token);
			}
		}
	}

	/** statement is the name, "=" and the values of one statement, without the commas. */
	private void define(LinkedList<String> statement, Fragment fragment) {
		String name = statement.removeFirst();
		statement.remove("=");
		if (fragment == null) {
			if (name.equals("axiom")) {
				for (String label : statement) marked.add(place(label));
			} else if (name.equals("win")) {
				win = place(statement.getFirst());
			} else if (name.equals("lose")) {
				lose = place(statement.getFirst());
			}
		} else if (name.equals("tails")) {
			for (String label : statement) fragment.tails.add(place(label));
		} else if (name.equals("heads")) {
			for (String label : statement) fragment.heads.add(place(label));
		} else if (name.equals("output")) {
			fragment.output = unquote(statement.getFirst());
		} else if (name.equals("actions")) {
			fragment.actions = unquote(statement.getFirst());
		}
	}

	private static String unquote(String s) {
		return s.substring(1, s.length() - 1);
	}

	private Place place(String label) {
		Place p = places.get(label);
		if (p == null) {
			p = new Place(label);
			places.put(label, p);
		}
		return p;
	}

	/** Fires the enabled fragments that need no command, in file order, until none is enabled. */
	void run() {
		boolean fired = true;
		while (fired) {
			fired = false;
			for (Fragment f : fragments) {
				if (f.actions == null && marked.containsAll(f.tails)) {
					fire(f);
					fired = true;
				}
			}
		}
	}

	private void fire(Fragment f) {
		marked.removeAll(f.tails);
		marked.addAll(f.heads);
	}

	/**
	 * Fires the input transition of cmd and runs the net until it is quiet. It is an error when no
	 * fragment has actions = cmd, or when no trigger took the command place (the command does
	 * nothing here, e.g. the subject is in another room). The move is recorded either way, so
	 * unapplyLastAction takes it back.
	 */
	public void applyAction(String cmd, boolean emptiable) {
		history.addLast(new HashSet<Place>(marked));
		issued.addLast(cmd);
		error = true;
		nulleffect = false;
		for (Fragment f : fragments) {
			if (cmd.replace(',', ' ').trim().equals(f.actions)) {
				fire(f);
				run();
				error = marked.containsAll(f.heads);
				nulleffect = !error && marked.equals(history.getLast());
				if (nulleffect && emptiable) error = true;
				break;
			}
		}
		won = marked.contains(win);
		lost = marked.contains(lose);
	}

	/** Goes back to the marking before the last applied command. */
	public void unapplyLastAction() {
		marked = history.removeLast();
		issued.removeLast();
		error = false;
		nulleffect = false;
		won = marked.contains(win);
		lost = marked.contains(lose);
	}
}
