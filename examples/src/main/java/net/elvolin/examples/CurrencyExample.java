/*
 * Exercises the gsc Currency with two amounts parsed from text and a factor. It prints the sum,
 * difference and product, each worked on a clone of the first amount. It then turns the first
 * amount into coin item stacks and back. The coin item definitions from coins.json are set on the
 * world first.
 */
package net.elvolin.examples;

import java.util.ArrayList;
import java.util.List;

import net.elvolin.currency.gsc.Currency;
import net.elvolin.state.State;
import net.elvolin.state.World;
import net.elvolin.state.item.ItemDefinitions;
import net.elvolin.state.item.ItemDefinitions.ItemDefAndStackSize;
import net.elvolin.state.item.ItemInstance;
import net.elvolin.util.FileUtils;

/** Host for 002_gsc's Currency. Args: two amounts and a factor, e.g. "3g 20s 5c" "250c" 3 (or 0.5). */
public class CurrencyExample {
    public static void main(String[] args) {
        FileUtils.setBaseFilePath("examples/world");
        World world = new World(1);
        world.setItemDefinitions(new ItemDefinitions(FileUtils.getJSONArray("coins.json")));
        State.instance().setWorld(world);

        Currency a = parse("a", args[0]);
        Currency b = parse("b", args[1]);

        // Cloning keeps a unchanged, so each operation starts from the parsed first amount.
        Currency sum = (Currency) a.clone();
        sum.add(b);
        System.out.println("a + b = " + sum);

        Currency difference = (Currency) a.clone();
        difference.subtract(b);
        System.out.println("a - b = " + difference + " (" + difference.toPrimitive() + " copper)");

        Currency product = (Currency) a.clone();
        // A factor with a decimal point takes the double overload, such as 0.5; any other factor
        // takes the int overload, such as 3.
        if (args[2].contains(".")) {
            product.multiply(Double.parseDouble(args[2]));
        } else {
            product.multiply(Integer.parseInt(args[2]));
        }
        System.out.println("a * " + args[2] + " = " + product);

        List<ItemInstance> coins = new ArrayList<ItemInstance>();
        System.out.print("a as coin stacks:");
        // Each stack from toItems becomes an item instance with its stack size, and fromItems
        // rebuilds an amount from those instances.
        for (Object o : a.toItems()) {
            ItemDefAndStackSize stack = (ItemDefAndStackSize) o;
            System.out.print(" " + stack.stackSize + "x" + stack.item.getItemId());
            coins.add(new ItemInstance(stack.item, stack.stackSize));
        }
        Currency back = new Currency();
        back.fromItems(coins);
        System.out.println();
        System.out.println("back from " + coins.size() + " stacks = " + back);
        System.out.println("a as bytes: " + a.toBytes().length + " bytes");
    }

    private static Currency parse(String name, String text) {
        Currency c = new Currency();
        // Prints fromString's result next to the parsed value and its copper total.
        boolean ok = c.fromString(text);
        System.out.println(name + " = " + c + " (\"" + text + "\", fromString " + ok + ", " + c.toPrimitive() + " copper)");
        return c;
    }
}
