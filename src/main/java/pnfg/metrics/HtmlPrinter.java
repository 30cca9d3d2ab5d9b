package pnfg.metrics;

import java.io.IOException;
import java.util.Hashtable;

import pnfg.Main;
import pnfg.util.FilePrinter;

/**
 * Writes the graph of play as one browsable page, OUTDIRECTORYNAME/narrativeName/narrativeName.html,
 * with an anchor per node and a link per action to the node it leads to, next to the game info
 * page.
 */
public class HtmlPrinter {
	public static String OUTDIRECTORYNAME = Main.METRICSDIR + "html";

	public void printToHtml(Hashtable nodes) {
		// Also creates OUTDIRECTORYNAME and the narrative's directory.
		Main.info.outputHtml();
		String fileName = OUTDIRECTORYNAME + "/" + Main.narrativeName + "/" + Main.narrativeName + ".html";
		try {
			FilePrinter fp = new FilePrinter(fileName);
			fp.pln("<html><body>");
			fp.pln("<b>Game tree for narrative: " + Main.narrativeName + "</b> (<a href=\"" + Main.narrativeName + "-info.html\">game info</a>)");
			for (int i = 1; i <= nodes.size(); i++) {
				GameTreeNode n = (GameTreeNode) nodes.get(i);
				fp.pln("<hr><a name=\"n" + n.id + "\"></a><b>Node " + n.id + "</b> depth " + n.depth + ", reached by " + n.action
						+ (n.won ? " <b>WON</b>" : "") + (n.lost ? " <b>LOST</b>" : ""));
				fp.pln("<ul>");
				for (int k = 0; k < n.children.size(); k++) {
					int c = n.children.get(k);
					fp.pln("<li>" + n.actions.get(k) + " -&gt; <a href=\"#n" + c + "\">node " + c + "</a>"
							+ (c == n.id ? " (changes nothing)" : "") + "</li>");
				}
				fp.pln("</ul>");
			}
			fp.pln("</body></html>");
			fp.done();
			System.err.println("Printed game tree in " + fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
