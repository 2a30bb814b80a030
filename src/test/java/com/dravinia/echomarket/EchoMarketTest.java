package com.dravinia.echomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EchoMarketTest {

    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();

    private Server server;

    /**
     * A new Server per test, in a fresh temporary folder, starts each case with no players, timers
     * or saved config from an earlier case.
     */
    @Before
    public void start() throws Exception {
        server = new Server(plugins.getRoot());
        server.load(getClass().getClassLoader());
    }

    /**
     * Clears earlier messages first, so the result holds only the replies to this command, joined
     * by newlines.
     */
    private String run(Player player, String command) {
        player.getMessages().clear();
        server.dispatch(player, command);
        return ChatColor.stripColor(String.join("\n", player.getMessages()));
    }

    @Test
    public void helpShowsStartingBalanceAndCategories() {
        String help = run(server.join("Ann"), "market");
        assertTrue(help, help.contains("Balance: 100.00"));
        // Searches only after the Categories heading, so a category name that appears earlier in
        // the help cannot pass the check.
        String categories = help.substring(help.indexOf("Categories: "));
        for (String category : List.of("ores", "farming", "building")) assertTrue(categories, categories.contains(category));
    }

    @Test
    public void browseListsPricesAndAnswersUnknownCategory() {
        Player ann = server.join("Ann");
        String ores = run(ann, "market browse ores");
        assertTrue(ores, ores.contains("DIAMOND : 120.00 ="));
        assertFalse(ores, ores.contains("WHEAT"));
        assertTrue(run(ann, "market browse food").startsWith("Unknown category."));
        assertTrue(run(ann, "market browse").startsWith("Usage"));
    }

    @Test
    public void sellPaysAndLowersThePrice() {
        Player ann = server.join("Ann");
        ann.getInventory().addItem(new ItemStack(Material.DIAMOND, 10));
        // Asking for eleven while holding ten is refused with nothing changed, so the next sale
        // still starts from the full ten.
        assertEquals("You do not have 11x DIAMOND.", run(ann, "market sell diamond 11"));
        String sold = run(ann, "market sell diamond 10");
        // The numbers expected here are 10 × 120.00 = 1200.00 paid, a balance of 100.00 + 1200.00
        // = 1300.00, and a new price of 120.00 × 0.97 = 116.40 after the 3% drop.
        assertTrue(sold, sold.contains("Sold 10x DIAMOND for 1200.00"));
        assertTrue(sold, sold.contains("Market price now: 116.40 (-3.0%)"));
        assertTrue(sold, sold.contains("Balance: 1300.00"));
        assertFalse(ann.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND, 1), 1));
        assertEquals("Item not tradeable on the market.", run(ann, "market sell dirt 1"));
        assertEquals("Quantity must be positive.", run(ann, "market sell diamond 0"));
        assertEquals("Invalid quantity.", run(ann, "market sell diamond lots"));
        assertEquals("Unknown item.", run(ann, "market sell banana 1"));
    }

    @Test
    public void tickerBroadcastsCrashAndQueuesItForOfflinePlayers() {
        // Bob joins and then quits, so he is known but offline when the crash happens and should
        // get the queued notice when he rejoins.
        server.join("Bob");
        server.quit("Bob");
        Player ann = server.join("Ann");
        ann.getInventory().addItem(new ItemStack(Material.DIAMOND, 120));
        assertTrue(run(ann, "market sell diamond 120").contains("flooded the market with 120x DIAMOND"));
        // Fifty views of farming are expected to give WHEAT the rising ^ mark that is checked
        // after the ticker runs.
        for (int i = 0; i < 50; i++) server.dispatch(ann, "market browse farming");
        ann.getMessages().clear();
        // At 60 × 20 − 1 = 1199 ticks the chart still has one point. The single tick after that is
        // expected to run the ticker, add a second point and broadcast the crash.
        server.tick(60 * 20 - 1);
        assertTrue(run(ann, "market chart diamond").contains("Chart (last 1)"));
        ann.getMessages().clear();
        server.tick(1);
        assertTrue(ChatColor.stripColor(ann.getMessages().get(0)).startsWith("[Market] CRASH: DIAMOND plunged to"));
        String chart = run(ann, "market chart diamond");
        assertTrue(chart, chart.contains("Chart (last 2)") && chart.contains("\n@.\n"));
        assertTrue(run(ann, "market browse farming").matches("(?s).*WHEAT : [\\d.]+ \\^.*"));
        Player bob = server.join("Bob");
        assertEquals("[Market Update] DIAMOND crashed while you were away.", ChatColor.stripColor(bob.getMessages().get(0)));
    }

    @Test
    public void consoleIsTurnedAway() {
        List<String> console = new ArrayList<>();
        // A method reference that collects messages into a list serves as the console sender,
        // because CommandSender needs only sendMessage.
        server.dispatch(console::add, "market");
        assertEquals(List.of("Players only."), console);
    }

    @Test
    public void operatorGetsTheAdminNotice() {
        Player ann = server.join("Ann");
        ann.setOp(true);
        server.quit("Ann");
        ann.getMessages().clear();
        server.join("Ann");
        assertEquals("[Dravinia] EchoMarket is running on this server.", ChatColor.stripColor(ann.getMessages().get(0)));
        assertTrue(server.join("Bob").getMessages().isEmpty());
    }
}
