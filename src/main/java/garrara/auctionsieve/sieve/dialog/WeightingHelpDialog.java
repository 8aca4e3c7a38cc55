/*
 * Shows a help message about how Catch Words, their weights and Trash Words decide the order and
 * grouping of a sieve's results.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.filter.NotCategorisedFilter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Help > Catch Word weighting help: explains how a sieve's results are grouped.
 */
public class WeightingHelpDialog
{
    public void show(Component parent)
    {
        // A JLabel renders this HTML, and the body width of 420px makes the text wrap. The
        // filter's name comes from NotCategorisedFilter.getName, so the help names it exactly as
        // the UI does.
        String html = "<html><body style='width: 420px'>"
            + "<p><b>How a sieve sorts its results</b></p>"
            + "<ol>"
            + "<li>Every item whose title contains one of the sieve's <b>Trash Words</b> is dropped.</li>"
            + "<li>The other items are grouped under the <b>Catch Words</b> their titles contain "
            + "(upper or lower case does not matter, and part of a word counts). "
            + "Each Catch Word that catches an item gets a heading row with its items below it.</li>"
            + "<li>The Catch Word with the highest <b>weight</b> is listed first, then the next highest, "
            + "and so on; Catch Words of equal weight are in alphabetical order.</li>"
            + "<li>An item whose title holds several Catch Words is listed once, under the one with the "
            + "highest weight.</li>"
            + "<li>Items caught by no Catch Word come first, without a heading, unless the '"
            + NotCategorisedFilter.getName() + "' filter is on to hide them.</li>"
            + "</ol>"
            + "<p>Example: with the Catch Words <i>lamp</i> (weight 5) and <i>brass</i> (weight 1), "
            + "\"Brass lamp\" is listed under <i>lamp</i>, and the <i>lamp</i> items come before the "
            + "<i>brass</i> ones.</p>"
            + "<p>To see and change the weights, turn on 'Show Catch Word weighting' in "
            + "Tools &gt; Options... &gt; Sieve Actions; a weight column then appears in the Catch Words list.</p>"
            + "</body></html>";
        // Modal; returns once the user dismisses the message.
        JOptionPane.showMessageDialog(parent, new JLabel(html), "Catch Word weighting help", JOptionPane.INFORMATION_MESSAGE);
    }
}
