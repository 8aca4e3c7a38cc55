/*
 * Filter whose on state starts from the global ignore-already-seen option. Its settings panel is a
 * single label, and apply leaves the result list unchanged.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.AuctionSieveOptions;

import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IgnoreAlreadySeenFilter extends Filter {

	public IgnoreAlreadySeenFilter() {
		super();
		setOn(AuctionSieveOptions.instance.ignoreAlreadySeen);
	}
	
	public JComponent createUI() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(5);
		JPanel filterPanel = new JPanel(flowLayout);
		
		filterPanel.add(new JLabel("Hide items shown before"));
		return filterPanel;
	}

	//does not remove anything from the results
	public void apply(ArrayList finalResults) {
	}

}
