/*
 * Turns a query written in a small form-description language into dialog results. run parses the
 * text into an Ast.Query and reads the dialog type from its header. It picks one of three UI
 * visitors for that type and walks the tree with it. It then returns the list of string maps that
 * the visitor's data yields. main holds many sample queries, one per feature of the language, and
 * runs one of them through run, printing the screen height first and the results after.
 */
package iql;

import ast.Ast;

import java.awt.Toolkit;
import java.util.List;
import java.util.Map;

import parser.Parser;

import ui.PagesVisitor;
import ui.SingleVisitor;
import ui.TabularVisitor;
import ui.UiVisitor;

/**
 * Entry point for the query language: run is the single static path from query text to collected
 * values, and main drives it with hand-written samples; the class keeps no state between calls.
 */
public class IQL {

    /**
     * The result comes from three steps in a fixed order: parse, choose a visitor from the dialog
     * header, then let the visitor walk the tree before its data is read. Input the parser rejects
     * never reaches the switch, so any such failure comes from Parser.parse.
     */
    public static List<Map<String, String>> run(String query) {
        // The parsed query owns the dialog header, which carries the type tested below, and the
        // fields the visitor later walks.
        Ast.Query queryObj = Parser.parse(query);
        UiVisitor visitor;
        // Only Pages, Single and Tabular have a visitor. Any other type value ends in an
        // IllegalArgumentException whose message includes that value, so adding a dialog type
        // means adding a case and a visitor here.
        switch (queryObj.dialog().getType()) {
            case Pages:
                visitor = new PagesVisitor();
                break;
            case Single:
                visitor = new SingleVisitor();
                break;
            case Tabular:
                visitor = new TabularVisitor();
                break;
            default:
                throw new IllegalArgumentException("Unexpected value: " + queryObj.dialog().getType());
        }
        // accept must come before getData, so the visitor has walked the whole query by the time
        // its data is requested.
        queryObj.accept(visitor);
        // run returns only once join on the visitor's data returns, and the list it gets back is
        // handed to the caller as is.
        return visitor.getData().join();
    }

    /**
     * A sample query opens with a header line of quoted title, dialog type and description in
     * parentheses, plus an optional brace block of dialog options. Each field line after it holds
     * an id, a quoted label, a type, optional choices or a range in brackets, an optional default
     * in parentheses, and optional attributes in braces.
     */
    public static void main(String[] args) {

        /**
         * Page Dialog
         */

        String allPages = "'User Registration Form' Pages(\"please` `)\n" +
                "name 'Full Name:' String{min=2}\n" +
                "age 'Age:' Integer{min=1 max=120 }\n" +
                "middle 'Middle Name' String{ min=5}\n" +
                "marry 'Are you marry?' Boolean(false)\n" +
                "mar 'Are you marry?' Boolean{blockList}\n" +
                "height 'Height:' Decimal\n" +
                "password 'Password:' Password{holder='Password'}\n" +
                "comments 'Comments:' TextArea{min=4 max=20 holder='We would like to here from you'}\n" +
                "work 'Working Field' MultiOpt[Building|Teaching]{optional}\n" +
                "slider 'Slider' Slider[0,10](5)\n" +
                "single 'Single' SingleOpt[Computers|Teaching]\n" +
                "singles 'Single2' SingleOpt[Computers|Building]{blockList}\n" +
                "works 'Working Field2' MultiOpt[Computers|Building](Building){blockList}\n";

        // The description in parentheses runs across two lines. The MultiOpt default names two
        // choices joined by a pipe, the same separator the choice list uses.
        String allInline = "'User Registration Form' Single(please provide a accurate\n" +
                "and your family in order to be able to )\n" +
                "name 'Full Name:' String{min=2 inline}\n" +
                "works 'Working Field2' MultiOpt[Computers|Building|Food](Computers|Building){inlineList optional}\n" +
                "worky 'Working Field2' SingleOpt[Computers|Building|Food](Building){inlineList}\n" +
                "slider 'my SliDer' Slider[0,12](6){inline}\n";

        /**
         * Text input examples
         */
        String exampleString01 = "'User Details' Single(Please provide your personal details)\n" +
                "\tname 'Full Name:' String{inline}\n";


        // A value in parentheses after the type is the field's default, here Jack for a String
        // field.
        String exampleString02 = "'User Details' Single(Please provide your personal details)\n" +
                "\tname 'First Name:' String(Jack)\n";

        // One brace block can mix numeric bounds, a quoted placeholder, the bare optional flag and
        // a quoted regex, all separated by spaces.
        String exampleString03 = "'User Details' Single(Please provide your details below)\n" +
                "\tname 'First Name:' String{min=2 max=12 placeholder='Enter you name here' optional regex='[a-zA-Z]+'}\n";

        /**
         * Integer input examples
         */
        String exampleInteger01 = "'User Details' Single(Please provide your personal details)\n" +
                "\tage 'Age:' Integer\n";
        // Same Integer field as the previous sample, now with 34 in parentheses as its default.
        String exampleInteger02 =  "\t'User Details' Single(Please provide your personal details)\n" +
                "\tage 'Age:' Integer(34)\n";
        String exampleInteger03 =  "'User Details' Single('Please provide your details below')\n" +
                "\tage 'Age:' Integer{min=1 max=120 placeholder='Enter you age here' optional}\n";
        String exampleInteger04 =  "'User Details' Single(Please provide your details below)\n" +
                "\tname 'Full Name:' String{inline placeholder='Enter you name here'}\n" +
                "\tage 'Age:' Integer{inline min=1 max=120 placeholder='Enter you age here' optional}\n";

        /**
         * Decimal input examples
         */
        String exampleDecimal01 = "'User Details' Single(Please provide your personal details)\n" +
                "\tweight 'Weight:' Decimal\n";

        // The default is quoted here, and the attribute block spans several lines, with one
        // attribute on each line.
        String exampleDecimal02 = "\t'User Details' Single('Please provide your personal details')\n" +
                "\tweight 'Weight:' Decimal('67.4'){\n" +
                "\t\tmin=10.1\n" +
                "\t\tmax=220.6\n" +
                "\tplaceholder='Enter you weight in Kg'\n" +
                "\toptional\n" +
                "\t}\n";

        // Bounds on a Decimal field take fractional values such as 10.1 and 220.6.
        String exampleDecimal03 = "'User Details' Single('Please provide your details below')\n" +
                "\tweight 'Weight:' Decimal{min=10.1 max=220.6 placeholder='Enter you weight in Kg' optional}\n";

        String exampleDecimal04 = "'User Details' Multi(Please provide your details below )\n" +
                "\tname 'Full Name:' String{placeholder='Enter you name here'}\n" +
                "\tage 'Age:' Integer{placeholder='Enter you age here' optional}\n" +
                "\tweight 'Weight:' Decimal{min=10 max=220 placeholder='Enter you weight in Kg' optional}\n";

        /**
         * Text Area input examples
         */
        String exampletextl01 = "'User Details' Single('Please provide your personal details')\n" +
                "\tcomment 'Comment:' TextArea\n";

        // A TextArea default is given in quotes, like any other quoted text.
        String exampletextl02 = "'User Details' Single('Please provide your personal details')\n" +
                "\tcomment 'Comment:' TextArea('My name is...')\n";

        String exampletextl03 = "'User Details' Single('Please provide your personal details')\n" +
                "comment 'Comment:' TextArea{\n" +
                "\tmin=10\n" +
                "\tmax=100\n" +
                "  \tplaceholder='Enter your comment here'\n" +
                "  \toptional}\n";

        // inline appears as one more bare attribute, listed alongside the bounds in a block that
        // spans several lines.
        String exampletextl04 = "'User Details' Single('Please provide your personal details')\n" +
                "comment 'Comment:' TextArea{\n" +
                "  inline\n" +
                "  min=10\n" +
                "  max=300\n" +
                "  placeholder='Enter your comment here'\n" +
                "  optional\n" +
                "}\n";



        /**
         * Password input examples
         */
        String examplePassl01 = "'Create password' Single(Please provide your details below)\n" +
                "\tpassword 'Password:' Password\n";

        // Password takes a default in parentheses the same way String does.
        String examplePassl02 = "'Create password' Single('Please provide your details below')\n" +
                "password 'Password:' Password('MyPassword')\n";

        // The attribute block combines length bounds, placeholder, optional and a regex pattern
        // for the password.
        String examplePassl03 = "'Create password' Single('Please provide your details below')\n" +
                "password 'Password:' Password{\n" +
                "\tmin=6\n" +
                "\tmax=12\n" +
                "\tplaceholder='Enter your password here'\n" +
                "\toptional\n" +
                "\tregex='[A][a-z]+'\n" +
                "}\n";

        // A second field marked inline follows a String that is also inline, so two inline fields
        // sit next to each other in one query.
        String examplePassl04 = "'Create password' Single(Please provide your details below)\n" +
                "name 'User Name:' String{inline placeholder='Enter you name here'}\n" +
                "password 'Password:' Password{\n" +
                "\tinline\n" +
                "\tmin=6\n" +
                "\tmax=12\n" +
                "\tplaceholder='Enter your password here'\n" +
                "\tregex='[A][a-z]+'\n" +
                "}\n";

        /**
         * Boolean input examples
         */
        String exampleBooleanl01 = "'Personal details' Single('Please provide your details below')\n" +
                "married 'married?' Boolean{ optional}\n";

        // Boolean defaults are written as true or false in parentheses.
        String exampleBooleanl02 = "'Personal details' Single(Please provide your details below)\n" +
                "married 'married?' Boolean(true)\n";


        /**
         * Single Opt examples
         */
        String exampleSingleOpt01 = "'Personal details' Single(Please provide your details below)\n" +
                "employment 'Employment Status:' SingleOpt[Full Time|Part Time|Self Employed|Not Employed]{inlineList optional}\n";

        // The SingleOpt default must match one of the pipe-separated choices, here Part Time.
        String exampleSingleOpt02 = "'Personal details' Single(Please provide your details below)\n" +
                "employment 'Employment Status:' SingleOpt[Full Time|Part Time|Self Employed|Not Employed](Part Time)\n";

        // The whole choice list can be quoted as one string, with the pipe separators inside the
        // quotes.
        String exampleSingleOpt03 = "'Personal details' Single('Please provide your details below')\n" +
                "married 'Are you married?' SingleOpt['True|False']\n";

        // Tabular dialog header paired with a quoted choice list and a quoted default.
        String exampleSingleOpt04 = "'Personal details' Tabular('Please provide your details below')\n" +
                "employment 'Employment Status:' SingleOpt['Full Time|Part Time|Self Employed|Not Employed']('Part Time')\n";

        /**
         * MultiOpt Examples
         */
        String exampleMultiOpt01 = "'Personal details' Single(Please provide your details below)\n" +
                "countries 'Visited countries:' MultiOpt[Chile|Peru|Germany|Sweden]{optional blockCheckbox}\n";

        // A MultiOpt default can select several choices at once, joined by a pipe.
        String exampleMultiOpt02 = "'Personal details' Single(Please provide your details below)\n" +
                "countries 'Visited countries:' MultiOpt[Chile|Peru|Germany|Sweden](Germany|Sweden)\n";

        /**
         * Slider examples
         */
        String exampleSlider01 = "'Personal details' Single('Please provide your details below')\n" +
                "children 'Number of children:' Slider['0,12']\n";

        // Slider bounds come as a quoted pair such as '0,12', and the default, here '5', is quoted
        // as well.
        String exampleSlider02 = "'Personal details' Single('Please provide your details below')\n" +
                "children 'Number of children:' Slider['0,12']('5')\n";

        // majorTicks is set in the Slider attribute block, with 3 as its value.
        String exampleSlider03 = "'Personal details' Single('Please provide your details below')\n" +
                "children 'Number of children:' Slider['0,12']{\n" +
                "  majorTicks=3\n" +
                "  }\n";

        String exampleSlider04 = "'Personal details' Single('Please provide your details below')\n" +
                "children 'Number of children:' Slider['0,12']{\n" +
                "  inline\n" +
                "  }\n";

        /**
         * Group examples
         */
        String exampleGroup01 = "'Personal details' Single('Please provide your details below')\n" +
                "'Address' Group{\n" +
                "\tcity 'City:' String\n" +
                "}\n";

        // A Group has a quoted title and a brace block of field lines, and it can sit between
        // plain fields at the top level.
        String exampleGroup02 = "'Personal details' Single('Please provide your details below')\n" +
                "name 'Full Name:' String\n" +
                "'Address' Group{\n" +
                "\tcity 'City:' String\n" +
                "\tstreet 'Street:' String\n" +
                "}\n" +
                "'Additional details' Group{\n" +
                "\tmarried 'Married:' Boolean\n" +
                "\tage 'Age:' Integer\n" +
                "}\n";

        /**
         * Tabs
         */
        String exampleTab01 = "'Personal details' Single('Please provide your details below')\n" +
                "'Personal details' Tab{\n" +
                "\tname 'Full Name:' String\n" +
                "}\n" +
                "'Address' Tab{\n" +
                "\tcity 'City:' String\n" +
                "}\n";

        // The Pages header takes min, max, approve and cancel options. Tabs here hold fields and a
        // nested Group, so blocks nest two levels deep.
        String exampleTab02 = "'Personal details' Pages('Please provide your details below'){min=3 max=7 approve= 'Play' cancel='Quit' }\n" +
                "'Personal details' Tab{\n" +
                "\tname 'Full Name:' String{optional placeholder='hi'}\n" +
                "\t'Address' Group{\n" +
                "\t\tcity 'City:' String{optional}\n" +
                "\t\tstreet 'Street:' String{optional}\n" +
                "\t}\n" +
                "}\n" +
                "'Additional details' Tab{\n" +
                "\tmarried 'Married:' Boolean{optional}\n" +
                "\tage 'Age:' Integer{optional}\n" +
                "\tweight 'Weight:' Decimal{optional}\n" +
                "}\n";



        /**
         * Introduction page
         */
        String exampleIntroduction01 =
                "'Person data' Pages('Please fill your personal data bellow'){max=2 min=2}\n" +
                "  name 'Name' String\n" +
                "  age 'Age' Integer\n" +
                "  weight 'We23232ight' Decimal\n" +
                "  nameaaaaa 'N32323ame' String\n" +
                "  agea 'Ag1111111e' Integer\n" +
                "  weightaaaaa 'Weightsa23232dadas' Decimal\n";

        // Nested layout: a Tab contains fields and a Group. The Slider in that group carries a
        // quoted range, a quoted default of 4 and both majorTicks and minorTicks.
        String exampleIntroduction02 =
                "'User Registration Form' Single('Please provide an accurate details about yourself')\n" +
                "  'Personal Details' Tab{\n" +
                "    name 'Full Name:' String{min=2}\n" +
                "    age 'Age:' Integer{min=1 max=120}\n" +
                "    middle 'Middle Name' String{optional}\n" +
                "  'Family details' Group{\n" +
                "\tmarry 'Are you married?' Boolean\n" +
                "\tchildren 'How many children do you have?' Slider['0,12']('4') {majorTicks=3 minorTicks=1}\n" +
                "    }\n" +
                "  }\n" +
                "  'Account Details' Tab{\n" +
                "\tpassword 'Password:' Password{placeholder='Password'}\n" +
                "\tcomments 'Comments:' TextArea{min=4 max=20 placeholder='We would like to here from you'}\n" +
                "\twork 'Working Field' SingleOpt['Computers|Building|Teaching|Non of the above']\n" +
                "}\n";

        /**
         * Single Dialog
         */
        String exampleSingleDialog01 = "'User Details' Single('Please provide your personal details')\n" +
                                        "name 'Full Name:' String\n";
        // approve and cancel in the header block set dialog-level labels, one per line.
        String exampleSingleDialog02 =  "'Personal details' Pages('Please provide your details belowaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa'){\n" +
                                        "  approve='Register'\n" +
                                        "  cancel='Exit'\n" +
                                        "}\n" +
                                        "name 'Full Name:' String\n" +
                                        "'Address' Group{\n" +
                                        "  city 'City:' String\n" +
                                        "  street 'Street:' String\n" +
                                        "  }\n" +
                                        "'Additional details' Group{\n" +
                                        "  married 'Married:' Boolean\n" +
                                        "  age 'Age:' Integer\n" +
                                        "  }\n";

        /**
         * Pages Dialog
         */
        String examplePagesDialog01 = "'User Details' Pages('Please provide your personal details')\n" +
                "name 'Full Name:' String\n";
        // Pages header with page bounds min=2 and max=7 and button labels, followed by plain
        // fields and two Groups.
        String examplePagesDialog02 =  "'Personal details' Pages('Please provide your details below'){\n" +
        "  min=2\n" +
        "  max=7\n" +
        "  approve='Register'\n" +
        "  cancel='Exit'\n" +
        "}\n" +
        "id 'ID number' Password\n" +
        "name 'Full Name' String\n" +
        "'Address' Group{\n" +
        "  city 'City:' String\n" +
        "  street 'Street:' String\n" +
        "  }\n" +
        "'Additional details' Group{\n" +
        "  married 'Married:' Boolean\n" +
        "  age 'Age:' Integer\n" +
        "  }\n";

        /**
        * Tabular Dialog
        */
        String exampleTabularDialog01 = "'User Details' Tabular('Please provide your personal details')\n" +
                "name 'First Name' String\n" +
                "surname 'Surname' String\n";
        // Tabular header with min=2 and max=30, and each column field is marked optional.
        String exampleTabularDialog02 =  "'Personal details' Tabular('Please provide your details below'){\n" +
                "\tmin=2\n" +
                "\tmax=30\n" +
                "\tapprove='Register'\n" +
                "\tcancel='Exit'\n" +
                "\t}\n" +
                "name 'Full Name:' String{optional}\n" +
                "id 'ID number' Password{optional}\n" +
                "city 'City' String{optional}\n" +
                "age 'Age' Integer{optional}\n" +
                "weight 'Weight' Decimal{optional}\n" +
                "occupation 'Occupation' SingleOpt['Builder|Farmer|Baker|No occupation']{optional}\n";

        // Every field type appears once, spread over two Tabs with a Group nested in the first.
        String all = "'title' Pages('This is the descriptionaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa')\n" +
                "'Tab1' Tab{\n" +
                "string 'String' String\n" +
                "password 'Password' Password\n" +
                "\t'Group' Group {\n" +
                "\tinteger 'Integer' Integer\n" +
                "\tdecimal 'Decimal' Decimal\n" +
                "\ttextarea 'TextArea' TextArea\n" +
                "\t}\n" +
                "}\n" +
                "'Tab2' Tab{\n" +
                "boolean 'Boolean' Boolean{blockList}\n" +
                "slider 'Slider' Slider['3,22']\n" +
                "singleOpt 'SingleOpt' SingleOpt['option1|option2']\n" +
                "multiOpt 'MultiOpt' MultiOpt['option1|option2']{blockList}\n" +
                "}\n";

        // A Tabular query with sixteen optional fields covering every field type except TextArea
        // and Slider.
        String allTabular = "'title' Tabular('This is the description')\n" +
                "stringeeee 'String' String{optional}\n" +
                "stringeee 'String' String{optional}\n" +
                "stringee 'String' String{optional}\n" +
                "stringe 'String' String{optional}\n" +
                "string 'String' String{optional}\n" +
                "stri 'String' String{optional}\n" +
                "strin 'String' String{optional}\n" +
                "stringggg 'String' String{optional}\n" +
                "stringgg 'String' String{optional}\n" +
                "stringg 'String' String{optional}\n" +
                "password 'Passwordsddssdsdsdsdsdd' Password{optional}\n" +
                "integer 'Integer' Integer{optional}\n" +
                "decimal 'Decimal' Decimal{optional}\n" +
                "boolean 'Boolean' Boolean{optional}\n" +
                "singleOpt 'SingleOpt' SingleOpt['option1|option2']{optional}\n" +
                "multiOpt 'MultiOpt' MultiOpt['option1|option2']{optional}\n";


        String related1 = "'User Details' Single('Provide your details below')\n" +
                "name 'Name' String{placeholder='Enter your name here'}\n" +
                "pets 'Have pets?' Boolean('true')\n";

        // The quoted description holds a literal newline, and the header block sets only the
        // approve label.
        String phishing = "'Password update' Single('Please update your password, only 3 days left\n to update your password') {\n" +
                " approve='Update Password'\n" +
                " }\n" +
                "oldPassword 'Old Password' Password\n" +
                "newPassword 'New Password' Password\n" +
                "rePassword 'Re-enter New Password' Password\n";

        // Backslashes are doubled for Java. For example, the literal \\[s puts \[s into the query
        // and \\\\ puts \\, so the query itself carries backslash escapes for brackets, braces,
        // parentheses and quotes.
        String escape = "'User Details' Tabular('Provide \\ \\\" \\' your detail \\[s below\n" +
                "\\{ \\} \\] \\( \\) | \\\\')\n" +
                "name 'Name \\{ \\} \\] \\( \\) | \\\\ \\[ \\\" \\'' String{placeholder='Enter your name here'}\n" +
                "pets 'Have pets?' Boolean('true')\n";

        String name = "'Full Name'";
        // Template whose %s takes the label text of the name field.
        String dialog = "'User Details' Single('Provide your details below')\n" +
                "name %s String\n";


        String.format(dialog, name);
        // String.format inserts text verbatim. Put in place of %s, these newlines would make id,
        // bank and email separate field lines of the dialog instead of part of one label.
        String attackerInput = "'Full Name' String{placeholder='Enter name here'}\n" +
                "id 'Id' Integer\n" +
                "bank 'Bank Account' Integer\n" +
                "email 'Email'\n";

        String.format(dialog, attackerInput);


        // The Java literal \\[ becomes \[ in the query, so the regex attribute text holds escaped
        // brackets and braces around 0-9 and 2.
        String decRegex = "'User Details' Single('Provide your detail')\n" +
                "name 'Name' Decimal{regex='\\[0-9\\]*\\.\\[0-9\\]\\{2\\}'}\n";


        // Screen height in pixels from the AWT default toolkit; in a headless environment this
        // call throws HeadlessException before any query runs.
        System.out.println(Toolkit.getDefaultToolkit().getScreenSize().height);
        // Only the sample passed here is run, so changing the argument tries another one. This
        // Tabular sample selects TabularVisitor in run.
        List<Map<String, String>> results = IQL.run(exampleTabularDialog01);
        // Prints the list through its toString, each map shown in braces.
        System.out.println(results);

    }

}
