/*
 * Shows a four-entry help list and, when an entry is chosen, a form with that entry's text. Back
 * on the form returns to the list, and Back on the list returns to the menu canvas. One listener
 * serves both screens and tells them apart by whether the source displayable is a List.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

final class InstructionScreen extends List implements CommandListener
{

    InstructionScreen(MenuCanvas canvas)
    {
        super("Instruction", List.IMPLICIT, titles, null);
        detailForm = new Form(null);
        menu = canvas;
        addCommand(new Command("Back", Command.BACK, 2));
        setCommandListener(this);
        // The empty placeholder gives the form an item at index 0, which commandAction later
        // replaces with set; without it, set(0, ...) would throw IndexOutOfBoundsException.
        detailForm.append("");
        detailForm.addCommand(new Command("Back", Command.BACK, 2));
        detailForm.setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable d)
    {
        // An IMPLICIT list delivers List.SELECT_COMMAND when an entry is picked, and the selected
        // index chooses the matching title and body from the two parallel arrays.
        if(cmd == List.SELECT_COMMAND)
        {
            detailForm.setTitle(titles[getSelectedIndex()]);
            detailForm.set(0, new StringItem(null, bodyTexts[getSelectedIndex()]));
            MainMidlet.display.setCurrent(detailForm);
        }
        else
        if(d instanceof List)
            MainMidlet.display.setCurrent(menu);
        else
            MainMidlet.display.setCurrent(this);
    }

    private final MenuCanvas menu;
    private final Form detailForm;
    private static final String titles[] = {
        "Introduce", "Rule", "Control", "About"
    };
    /**
     * Indexed in step with titles, so both arrays must keep the same length and order.
     */
    private static final String bodyTexts[] = {
        "    In  the  morning , Kirman's  residents were frightened by what they saw. Ju- st after an night of ruin ,  the  beautiful bluehill  and  spring \n dispeared ,  sand- \n storms  and  dark \n clouds  hung  over the village. \n    Suddenly  a  roar of dragon frighten- ed everyone. From the direction of the roar,a fortress was seemed to appea- r...", "  In the game, play- er  acts  as  an  evil dragon from unde- rground  and  com- mands  an  army  to fight   the   angel . The key of victory is scrabbling for re- sources such as vil- lages ,  gold  mines and  magic  founta- in...", "On the map\n  Key 1: Select tar-\n  get\n  Key 3: Anti choice\n  Key Enter: Enter\n  battlefield\n\nOn the battlefield\n  Key 1: Shift to HE-\n  LP\n  Key UP: Throw Sc-\n  roll", "Presented by:\nNorthwind Softworks Co.,Ltd.\nwww.northwind-softworks.example"
    };

}
