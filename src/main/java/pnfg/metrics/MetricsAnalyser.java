package pnfg.metrics;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import pnfg.Main;
import pnfg.util.DotOutput;
import pnfg.util.FilePrinter;
import pnfg.util.GnuplotScript;

/**
 * Figures computed from the graph of play alone (no HIR): node and edge counts, the number of
 * nodes at each depth ("convexity") and the depth of the nearest win. They are printed and added
 * to Main.info. -noEmptyActions leaves out the edges of actions that changed nothing, -gnuPlot
 * writes the width per depth for gnuplot and -metricsDot writes the graph as dot.
 */
public class MetricsAnalyser {
	Hashtable nodes;

	public MetricsAnalyser(Hashtable nodes) {
		this.nodes = nodes;
	}

	public void evaluateMetrics() {
		int edges = 0;
		int maxDepth = 0;
		int winDepth = -1;
		for (int i = 1; i <= nodes.size(); i++) {
			GameTreeNode n = (GameTreeNode) nodes.get(i);
			maxDepth = Math.max(maxDepth, n.depth);
			if (n.won && (winDepth < 0 || n.depth < winDepth))
				winDepth = n.depth;
			for (int c : n.children) {
				if (!(Main.noEmptyActions && c == n.id))
					edges++;
			}
		}
		int[] width = new int[maxDepth + 1];
		for (int i = 1; i <= nodes.size(); i++)
			width[((GameTreeNode) nodes.get(i)).depth]++;
		String convexity = "";
		for (int d = 0; d <= maxDepth; d++)
			convexity += (d > 0 ? ", " : "") + width[d];

		System.err.println("Metrics - Number of nodes: " + nodes.size());
		System.err.println("Metrics - Number of edges: " + edges);
		System.err.println("Metrics - Width per depth: " + convexity);
		System.err.println("Metrics - Depth of nearest win: " + (winDepth < 0 ? "no win found" : "" + winDepth));
		Main.info.addProperty("MetricsGraph - Number of edges", "" + edges);
		Main.info.addProperty("MetricsGraph - Width per depth", convexity);
		Main.info.addProperty("MetricsGraph - Depth of nearest win", winDepth < 0 ? "no win found" : "" + winDepth);
		// The info page was written by HtmlPrinter before these figures existed.
		if (!Main.nohtml)
			Main.info.outputHtml();

		try {
			if (Main.gnuPlot)
				gnuPlot(width);
			if (Main.metricsDot)
				dot();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes convexity.dat and convexity.gp five levels down (GnuplotScript climbs back five
	 * levels), and gnuplot-gen-ps.sh to run them.
	 */
	private void gnuPlot(int[] width) throws IOException {
		String dir = HtmlPrinter.OUTDIRECTORYNAME + "/" + Main.narrativeName + "/gnuplot/convexity";
		new File(dir).mkdirs();
		FilePrinter fp = new FilePrinter(dir + "/convexity.dat");
		for (int d = 0; d < width.length; d++)
			fp.pln(d + " " + width[d]);
		fp.done();
		fp = new FilePrinter(dir + "/convexity.gp");
		fp.pln("set terminal postscript");
		fp.pln("set output \"convexity.ps\"");
		fp.pln("set xlabel \"depth\"");
		fp.pln("set ylabel \"nodes\"");
		fp.pln("plot \"convexity.dat\" with linespoints title \"" + Main.narrativeName + "\"");
		fp.done();
		GnuplotScript gs = new GnuplotScript();
		gs.addFile(dir, "convexity.gp");
		gs.close();
		System.err.println("Printed convexity graph in " + dir);
	}

	/**
	 * Writes METRICSDIR/narrativeName.dot; the start state is the "start" node.
	 */
	private void dot() throws IOException {
		DotOutput dot = new DotOutput(true);
		for (int i = 1; i <= nodes.size(); i++) {
			GameTreeNode n = (GameTreeNode) nodes.get(i);
			if (n.won)
				dot.addNode(name(n.id), "[style=filled, fillcolor=green]");
			else if (n.lost)
				dot.addNode(name(n.id), "[style=filled, fillcolor=red]");
			for (int k = 0; k < n.children.size(); k++) {
				int c = n.children.get(k);
				if (Main.noEmptyActions && c == n.id)
					continue;
				if (Main.noBackWardEdges && ((GameTreeNode) nodes.get(c)).depth < n.depth)
					continue;
				dot.addEdge(name(n.id), name(c), "[label=\"" + n.actions.get(k) + "\"]");
			}
		}
		dot.done();
		String fileName = Main.METRICSDIR + Main.narrativeName + ".dot";
		FilePrinter fp = new FilePrinter(fileName);
		fp.p(dot);
		fp.done();
		System.err.println("Printed game paths in " + fileName);
	}

	private String name(int id) {
		return id == 1 ? "start" : "" + id;
	}
}
