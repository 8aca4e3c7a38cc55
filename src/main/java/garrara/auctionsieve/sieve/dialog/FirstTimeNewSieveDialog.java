package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.sieve.Sieve;

/**
 * Asks for the first sieve when none exist, before the main window is built. The sieve is saved
 * but not registered: AuctionSieve.run registers it once the window exists.
 */
public class FirstTimeNewSieveDialog extends NewSieveDialog
{
    public FirstTimeNewSieveDialog()
    {
        // Passes a null parent.
        super(null, "Create your first sieve",
            "<html>Welcome to AuctionSieve! A sieve gets items from eBay, by a search or by categories,<br>"
            + "and sorts them with your Catch Words and Trash Words. Create your first one:</html>");
    }

    /**
     * Nothing to do: the sieve is already saved, and AuctionSieve.run registers it once the main
     * window exists.
     */
    protected void sieveCreated(Sieve sieve)
    {
    }
}
