package garrara.auctionsieve;

/**
 * Named in the "sun.awt.exception.handler" property set in AuctionSieve.main: shows an exception
 * thrown on the event thread in the program's error dialog.
 */
public class GenericExceptionHandler
{
    /**
     * Public and without arguments, because the class is created by its name alone.
     */
    public GenericExceptionHandler()
    {
    }

    public void handle(Throwable t)
    {
        AuctionSieve.showGenericExceptionMessage(t);
    }
}
