package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.sieve.Sieve;

import java.awt.Component;

/**
 * File > New Sieve: makes, saves and registers a new sieve; the caller opens it.
 */
public class StandardNewSieveDialog extends NewSieveDialog
{
    public StandardNewSieveDialog(Component parent)
    {
        super(parent, "New Sieve", null);
    }

    protected void sieveCreated(Sieve sieve)
    {
        // Registers the new sieve with the main window; opening it is left to the caller.
        AuctionSieve.ui.sieveCreated(sieve);
    }
}
