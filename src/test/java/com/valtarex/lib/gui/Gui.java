package com.valtarex.lib.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test support: finds components in the showing windows and drives them like a user. */
public final class Gui
{
    private Gui() {}

    /** All showing components of a type that match, in every showing window. */
    public static <T extends Component> List<T> all(Class<T> type, Predicate<T> p)
    {
        List<T> found = new ArrayList<T>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                collect(w, type, p, found);
        return found;
    }

    private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> p, List<T> found)
    {
        if (type.isInstance(c) && c.isShowing() && p.test(type.cast(c)))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container)c).getComponents())
                collect(child, type, p, found);
    }

    /** Waits up to 10 s for a showing component of a type that matches. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> p) throws InterruptedException
    {
        for (int i = 0; i < 200; i++)
        {
            List<T> found = all(type, p);
            if (!found.isEmpty())
                return found.get(0);
            Thread.sleep(50);
        }
        throw new AssertionError("no showing " + type.getSimpleName());
    }

    /** Clicks the showing button with this text, later on the event thread. */
    public static void click(String text) throws InterruptedException
    {
        AbstractButton b;
        try
        {
            b = find(AbstractButton.class, x -> text.equals(x.getText()) && x.isEnabled());
        }
        catch (AssertionError e)
        {
            List<String> shown = new ArrayList<String>();
            for (AbstractButton x : all(AbstractButton.class, x -> true))
                shown.add(x.getText() + (x.isEnabled() ? "" : "(off)"));
            throw new AssertionError("no button " + text + " in " + shown);
        }
        // a window that has just come up may not have queued its shown event yet, which resets
        // an option pane's answer: clicked before it, the pane closes with no answer
        Thread.sleep(100);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Sets the text of the n-th showing text field of a type. */
    public static void type(Class<? extends JTextComponent> type, int n, String text) throws InterruptedException
    {
        find(type, x -> true);
        JTextComponent t = all(type, x -> x.isEditable()).get(n);
        t.setText(text);
    }

    /** Text of the message of the showing option pane. */
    public static String message() throws InterruptedException
    {
        JOptionPane pane = find(JOptionPane.class, x -> true);
        StringBuilder sb = new StringBuilder(String.valueOf(pane.getMessage()));
        for (Component c : all(Component.class, x -> SwingUtilities.isDescendingFrom(x, pane)))
            if (c instanceof JLabel)
                sb.append(' ').append(((JLabel)c).getText());
            else if (c instanceof JTextComponent)
                sb.append(' ').append(((JTextComponent)c).getText());
        return sb.toString();
    }

    /** Starts a call that blocks (a modal dialog) on its own thread. */
    public static <T> FutureTask<T> start(Callable<T> call)
    {
        FutureTask<T> task = new FutureTask<T>(call);
        Thread t = new Thread(task, "gui-test");
        t.setDaemon(true);
        t.start();
        return task;
    }

    public static <T> T get(FutureTask<T> task) throws Exception
    {
        return task.get(5, TimeUnit.SECONDS);
    }

    /** Closes every window left over. */
    public static void disposeAll() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }
}
