/*
 * Builds a nested Swing menu of saved sieves grouped by their space-separated tags, whose items
 * open sieves on background threads. createMenu must run first: it loads the sieves, fills each
 * sieve's tagList and the per-tag maps, then builds the menu level by level, starting from an
 * empty tag path. getMostCommonTag reads the map that call filled.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveList;
import garrara.util.Count;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MenuTags {

    private Collection<Sieve> allSieves = null;
    private final Map<String, Count> tagCountMap = new HashMap<String, Count>();
    /**
     * For each tag, the sieves carrying it; a sieve listing a tag twice appears twice.
     */
    private final Map<String, List<Sieve>> tagToSieveListMap = new HashMap<String, List<Sieve>>();

    public void createMenu(JMenu parent) {
        allSieves = SieveList.getInstance().getSieves();
        populateTagMaps();
        createSubMenu(parent, Collections.<String>emptyList(), allSieves);
    }

    /**
     * Fills one level for the tag path tagPrefix. Example: A tagged "cam lens", B tagged "cam":
     * the root gets submenus cam and lens; cam holds submenu lens (item A) then item B; lens holds
     * submenu cam (item A). The root lists untagged sieves, and recursion ends because each level
     * adds a tag not yet on the path.
     */
    private void createSubMenu(final JMenu menu, final List<String> tagPrefix, Collection<Sieve> allSieves) {

        final List<Sieve> sievesWithAtLeastThisTagList = getSievesWithAtLeast(tagPrefix, allSieves);

        Set<String> subTags = getSubTags(sievesWithAtLeastThisTagList, tagPrefix);

        List<String> subTagList = new ArrayList<String>(subTags);
        // Sorted by String order, so capitals come first.
        Collections.sort(subTagList);

        for (String subTag : subTagList) {
            JMenu subMenu = new JMenu(subTag);
            menu.add(subMenu);

            // Each branch gets its own path copy, so siblings never alter one list.
            List<String> newTagPrefix = new ArrayList<String>(tagPrefix);
            newTagPrefix.add(subTag);
            createSubMenu(subMenu, newTagPrefix, sievesWithAtLeastThisTagList);
        }

        // Only sieves whose tags equal the path become items here; the rest sit in submenus.
        final List<Sieve> sieves = getSievesWithOnly(tagPrefix, sievesWithAtLeastThisTagList);
        Collections.sort(sieves);
        for (Sieve sieve : sieves) {
            menu.add(createSieveMenuItem(sieve));
        }

        // Open all appears only when this level has items of its own, and opens just those, one by
        // one on a new thread; only the root gets the O shortcut with the platform's menu
        // modifier.
        if (sieves.size() > 0) {
            menu.addSeparator();

            JMenuItem allMenuItem = new JMenuItem("Open all");
            if (tagPrefix.size() == 0) {
                allMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            }
            allMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                        public void run() {
                            for (Sieve sieve : sieves) {
                                AuctionSieve.ui.openSieve(sieve);
                            }
                        }
                    }).start();
                }
            });
            menu.add(allMenuItem);
        }
    }

    private Set<String> getSubTags(List<Sieve> sieves, List<String> parentTags) {
        Set<String> subTags = new HashSet<String>();

        for (Sieve sieve : sieves) {
            subTags.addAll(sieve.tagList);
        }

        subTags.removeAll(parentTags);
        return subTags;
    }

    /**
     * Intersects a copy of the sieves with each path tag's list; an empty path keeps them all.
     */
    private List<Sieve> getSievesWithAtLeast(List<String> tags, Collection<Sieve> sieves) {

        if (tags.isEmpty()) {
            return new ArrayList<Sieve>(sieves);
        }

        List<Sieve> list = new ArrayList<Sieve>(sieves);
        for (String tag : tags) {
            List<Sieve> tagHits = tagToSieveListMap.get(tag);
            list.retainAll(tagHits);
        }
        return list;
    }

    /**
     * Get all sieves in the given list whose tags are exactly the tags in the
     * given tag list.
     */
    private List<Sieve> getSievesWithOnly(List<String> tagList, List<Sieve> sieves) {
        List<Sieve> samesies = new ArrayList<Sieve>();

        for (Sieve sieve : sieves) {
            // Compares tags as sets: path [lens, cam] matches "cam lens" and also "cam cam lens".
            if (sieve.tagList.containsAll(tagList) && tagList.containsAll(sieve.tagList)) {
                samesies.add(sieve);
            }
        }
        return samesies;
    }

    private JMenuItem createSieveMenuItem(final Sieve sieve) {
        JMenuItem item = new JMenuItem(sieve.name);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new Thread(AuctionSieve.myThreadGroup, new Runnable() {
                    public void run() {
                        AuctionSieve.ui.openSieve(sieve);
                    }
                }).start();
            }
        });
        return item;
    }

    /**
     * Splits tags on single spaces; an empty tags string gives an empty tagList and no map
     * entries.
     */
    private void populateTagMaps() {
        tagCountMap.clear();
        for (Sieve sieve : allSieves) {
            if (sieve.tags.length() == 0) {
                sieve.tagList = new ArrayList<String>();
                continue;
            }

            String[] tags = sieve.tags.split(" ");
            sieve.tagList = Arrays.asList(tags);
            for (String s : tags) {
                getCount(s).count++;
                getSieveList(s).add(sieve);
            }
        }
    }

    /**
     * Get-or-create, so callers can add to the returned list directly.
     */
    private List<Sieve> getSieveList(String tag) {
        List<Sieve> list = tagToSieveListMap.get(tag);
        if (list == null) {
            list = new ArrayList<Sieve>();
            tagToSieveListMap.put(tag, list);
        }
        return list;
    }

    private Count getCount(String tag) {
        Count count = tagCountMap.get(tag);
        if (count == null) {
            count = new Count();
            tagCountMap.put(tag, count);
        }
        return count;
    }

    /**
     * Returns the tag with the most sieve entries, or null if none; ties go to whichever tag the
     * HashMap yields first, as the sort is stable.
     */
    public String getMostCommonTag() {
        Set<String> tagSet = tagToSieveListMap.keySet();
        // Sorts tags by descending number of sieves
        Comparator<String> comparator = new Comparator<String>() {
            public int compare(String tag1, String tag2) {
                List<Sieve> list1 = tagToSieveListMap.get(tag1);
                List<Sieve> list2 = tagToSieveListMap.get(tag2);
                // Sizes 3 and 5 give 2, placing the 5-sieve tag first; non-negative sizes cannot
                // overflow here.
                return list2.size() - list1.size();
            }
        };
        List<String> tagList = new ArrayList<String>(tagSet);
        Collections.sort(tagList, comparator);

        if (tagList.size() > 0) {
            return tagList.get(0);
        }
        return null;
    }
}
