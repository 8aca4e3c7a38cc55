package garrara.auctionsieve.sieve.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveList;
import garrara.io.HBProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The new-sieve and sieve-details dialogs, through the code their Create / Ok buttons run (the
 * dialogs themselves cannot be shown headless).
 * <p>
 * Registering a sieve in the running program is AuctionSieveUI.sieveCreated / sieveNameChanged:
 * SieveList, then the Sieves menu. AuctionSieve.ui is null here and the menu cannot be built
 * headless (its accelerators ask the toolkit), so the tests take the first-run dialog, which the
 * program itself runs before the window exists, and make the SieveList call AuctionSieve.run
 * makes.
 */
class SieveDialogsTest {
    /**
     * Each sieve made is taken out of the shared SieveList and its files deleted, so later tests
     * see no stale names.
     */
    private final List<Sieve> made = new ArrayList<Sieve>();

    @AfterEach
    void tearDown() {
        for (Sieve sieve : made) {
            SieveList.getInstance().sieveDeleted(sieve);
            sieve.delete();
        }
    }

    @Test
    void newSieveDialogMakesSavedSieve() throws Exception {
        SieveList sieveList = SieveList.getInstance(); // loaded before the dialog, as at start-up
        final FirstTimeNewSieveDialog[] dialog = new FirstTimeNewSieveDialog[1];
        // Swing components are built on the event thread.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new FirstTimeNewSieveDialog());
        NewSieveDialog form = dialog[0];
        assertNotNull(form.getProblem(), "no name");
        // nanoTime keeps the name apart from sieves already in the storage folder.
        String name = "New lamps " + System.nanoTime();
        // Spaces around the name are trimmed on create.
        form.nameField.setText("  " + name + " ");
        assertNotNull(form.getProblem(), "no search term");
        // The site chosen here also applies to the prefixless category id below.
        form.ebaySiteComboBox.setSelectedItem(EbaySite.UK);
        form.searchTermField.setText(" brass lamp ");
        assertNull(form.getProblem());

        Sieve sieve = form.createNewSieve();
        made.add(sieve);
        assertEquals(name, sieve.name);
        assertTrue(sieve.isSearchSieve());
        assertEquals("brass lamp", sieve.searchGetters.get(0).searchTerm);
        assertSame(EbaySite.UK, sieve.searchGetters.get(0).ebaySite);
        assertTrue(sieve.categories.isEmpty());
        File infoFile = new File(sieve.sieveFileNames.getInfoFileName());
        assertTrue(Arrays.asList(SieveList.getSieveInfoFilenames()).contains(infoFile.getName()),
                "in the storage folder SieveList loads from");
        assertEquals(name, load(sieve).getProperty("name"));
        // Registration is by name: getSieve finds this very object.
        sieveList.newSieveCreated(sieve);
        assertSame(sieve, sieveList.getSieve(name));

        // A category sieve: ids typed without a site prefix belong to the chosen site.
        form.nameField.setText(name + " by category");
        // doClick(0) presses the button without the usual visible delay.
        form.categoriesRadioButton.doClick(0);
        assertNotNull(form.getProblem(), "no category");
        form.categoriesField.setText("20697, US625");
        assertNull(form.getProblem());
        Sieve categorySieve = form.createNewSieve();
        made.add(categorySieve);
        assertTrue(!categorySieve.isSearchSieve());
        assertEquals("UK20697 US625", Category.categoryListToIdList(categorySieve.categories));
        assertTrue(new File(categorySieve.sieveFileNames.getInfoFileName()).exists());
    }

    @Test
    void detailsDialogRenamesAndSaves() throws Exception {
        SieveList sieveList = SieveList.getInstance();
        String oldName = "Before rename " + System.nanoTime();
        Sieve sieve = new Sieve(oldName, Category.getCategories("20697"));
        made.add(sieve);
        sieve.save();
        sieveList.newSieveCreated(sieve);
        String newName = "After rename " + System.nanoTime();

        // apply trims the name and collapses runs of spaces in the tags.
        new SieveDetailsDialog(null).apply(sieve, " " + newName + " ", " lamps   brass ");

        assertEquals(newName, sieve.name);
        assertNotSame(oldName, sieve.name);
        assertEquals("lamps brass", sieve.tags);
        assertSame(sieve, sieveList.getSieve(newName));
        // The old name no longer finds the sieve.
        assertNull(sieveList.getSieve(oldName));
        // Read back from the info file, so the rename is saved and not just held in memory.
        HBProperties saved = load(sieve);
        assertEquals(newName, saved.getProperty("name"));
        assertEquals("lamps brass", saved.getProperty("tags"));

        // The same name typed again is no rename: AuctionSieveMenu compares the String objects.
        String name = sieve.name;
        new SieveDetailsDialog(null).apply(sieve, newName, "lamps brass");
        assertSame(name, sieve.name);
    }

    private static HBProperties load(Sieve sieve) throws Exception {
        HBProperties p = new HBProperties();
        try (InputStream in = new FileInputStream(sieve.sieveFileNames.getInfoFileName())) {
            p.load(in);
        }
        return p;
    }
}
