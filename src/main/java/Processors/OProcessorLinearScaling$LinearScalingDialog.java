package Processors;

import Appleseed.AppleseedFrame;
import Appleseed.Appleseed_2;
import Appleseed.DocumentSizeFilter;
import Appleseed.ODialog;
import Appleseed.OPlotDialog;
import Appleseed.OSwingUtilities;
import Appleseed.UIMessageLibrary;

import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OMLinearScale;
import OLServices.OMeasurementH21;
import OLServices.OnsetSystem;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.NumberFormatter;

/**
 * Modal dialog for picking the source channel, two raw/scaled pairs, the units, the series name
 * and the notes. Accepted values are kept in fields that the processor reads after the dialog
 * closes.
 */
public class OProcessorLinearScaling$LinearScalingDialog extends ODialog {
    private AppleseedFrame frame;
    private ODataSet dataSet;
    private SimpleDateFormat dateFormat;
    private TimeZone timeZone;
    private OPlotDialog plotDialog;
    private double lowRaw;
    private double highRaw;
    private double lowScaled;
    private double highScaled;
    private String scaledUnits;
    /**
     * Despite its name, this is the OK/save button. The units text lives in partNumberInput.
     */
    JButton scaledUnitsField;
    private JButton cancelButton;
    private JButton helpButton;
    ArrayList channels;
    JComboBox sensorTypeCombo;
    private JPanel parametersPanel;
    private JLabel rawLabel;
    private JLabel scaledHeaderLabel;
    private JLabel unitsHeaderLabel;
    private JLabel currentUnitLabel;
    JTextField partNumberInput;
    private JLabel value1Label;
    private JLabel value2Label;
    JSpinner lowRawSpinner;
    JSpinner highRawSpinner;
    JFormattedTextField lowScaledField;
    JFormattedTextField highScaledField;
    private JLabel equalsLabel1;
    private JLabel equalsLabel2;
    private String defaultSeriesName;
    final String defaultUnits;
    private JLabel resultantNameLabel;
    JTextField channelNameField;
    JTextArea userNotesArea;
    private JScrollPane notesScrollPane;
    private JPanel seriesPanel;
    private JPanel spacerPanel;
    private JPanel buttonPanel;
    public boolean i_bOKClicked;
    public String i_strChannelName;
    public String i_strUserNotes;
    public double dblScaleFactor;
    private int leftInset;
    private int rightInset;
    private int topInset;
    private int bottomInset;
    private int gap;
    final OProcessorLinearScaling linearScaling;

    /**
     * The plot dialog must not be null, because its data set is read at once. Layout errors are
     * logged and the dialog is still returned.
     */
    public OProcessorLinearScaling$LinearScalingDialog(OProcessorLinearScaling scaling, AppleseedFrame frame, String title, OPlotDialog plotDialog, boolean modal) {
        super(frame, title, modal);

        this.scaledUnitsField = new JButton(scaling.processorsBundle.getString("create.new.series"));
        this.cancelButton = new JButton(scaling.processorsBundle.getString("cancel"));
        this.helpButton = new JButton(scaling.processorsBundle.getString("help"));
        this.channels = new ArrayList();
        this.sensorTypeCombo = new JComboBox();
        this.parametersPanel = new JPanel();
        this.rawLabel = new JLabel();
        this.scaledHeaderLabel = new JLabel();
        this.unitsHeaderLabel = new JLabel();
        this.currentUnitLabel = new JLabel();
        this.partNumberInput = new JTextField();
        this.value1Label = new JLabel();
        this.value2Label = new JLabel();
        this.lowRawSpinner = new JSpinner();
        this.highRawSpinner = new JSpinner();
        this.lowScaledField = new JFormattedTextField(new NumberFormatter());
        this.highScaledField = new JFormattedTextField(new NumberFormatter());
        this.equalsLabel1 = new JLabel("=");
        this.equalsLabel2 = new JLabel("=");
        this.defaultSeriesName = scaling.processorsBundle.getString("scaled.series");
        this.defaultUnits = scaling.processorsBundle.getString("units");
        this.resultantNameLabel = new JLabel();
        this.channelNameField = new JTextField(this.defaultSeriesName);
        this.userNotesArea = new JTextArea(5, 30);
        this.notesScrollPane = new JScrollPane(this.userNotesArea);
        this.seriesPanel = new JPanel();
        this.spacerPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.i_bOKClicked = false;
        this.i_strChannelName = null;
        this.i_strUserNotes = null;
        this.leftInset = 14;
        this.rightInset = 14;
        this.topInset = 14;
        this.bottomInset = 14;
        this.gap = 3;
        this.linearScaling = scaling;

        DecimalFormat localeDecimalFormat = new DecimalFormat("##0.0##");
        DecimalFormat localeDecimalFormatPlace = new DecimalFormat("####0.##");

        this.timeZone = TimeZone.getDefault();

        //initialize our dataset
        this.frame = frame;
        this.dataSet = plotDialog.getDataSet();
        this.dateFormat = frame.getDateFormat(2);
        this.plotDialog = plotDialog;

        try {
            this.buildLayout();
            this.pack();
            OSwingUtilities.centerWindow(this);
        } catch (Exception ex) {
            OSwingUtilities.printStackTrace(ex, frame.getOnsetSystem());
        }

    }

    /**
     * This passes a null plot dialog, so construction fails at getDataSet.
     */
    public OProcessorLinearScaling$LinearScalingDialog(OProcessorLinearScaling a_processor) {
        this(a_processor, (AppleseedFrame)null, "", (OPlotDialog)null, false);
    }

    private void buildLayout() {
        TitledBorder chooseSeriesBorder = OSwingUtilities.createTitledBorder(this.linearScaling.processorsBundle.getString("select.data.series"));
        this.seriesPanel.setBorder(chooseSeriesBorder);
        this.seriesPanel.setLayout(new GridBagLayout());
        this.spacerPanel.setAlignmentX(0.0F);
        this.spacerPanel.setAlignmentY(0.5F);
        this.spacerPanel.setOpaque(true);
        this.spacerPanel.setRequestFocusEnabled(true);
        this.spacerPanel.setBackground(UIManager.getColor("Panel.background"));
        this.spacerPanel.setLayout(new GridBagLayout());
        this.buttonPanel.setLayout(new FlowLayout(2, 2, 0));
        this.helpButton.setText(UIMessageLibrary.getMessage(828));
        if (AppleseedFrame.isOnMac()) {
            this.helpButton.setText("");
            this.helpButton.setIcon(OProcessorLinearScaling.HELP_PNG);
            this.helpButton.setRolloverIcon(OProcessorLinearScaling.HELP_HOVER_PNG);
            this.helpButton.setPressedIcon(OProcessorLinearScaling.HELP_PRESSED_PNG);
            this.helpButton.setBorderPainted(false);
        }

        // accepted channel identifiers: raw current, raw voltage, leaf wetness, soil moisture, external
        this.channels = this.linearScaling.extractAvailableChannels(dataSet, new int[]{23, 24, 21, 18, 4});

        for(int idx = 0; idx < this.channels.size(); ++idx) {
            OChannel channel = (OChannel)this.channels.get(idx);
            String channelName = idx + 1 + ") " + channel.getLongDescription();
            String location = channel.getLocation();
            if (location != null && !location.equals("")) {
                channelName = channelName + ", " + location;
            }

            this.sensorTypeCombo.addItem(channelName);
        }

        this.sensorTypeCombo.addItemListener(new ChannelSelectionListener(this));
        this.parametersPanel.setBorder(OSwingUtilities.createTitledBorder(this.linearScaling.processorsBundle.getString("parameters")));
        this.rawLabel.setVisible(true);
        this.rawLabel.setFont(this.rawLabel.getFont().deriveFont(1));
        this.rawLabel.setText(this.linearScaling.processorsBundle.getString("raw"));
        this.scaledHeaderLabel.setVisible(true);
        this.scaledHeaderLabel.setFont(this.scaledHeaderLabel.getFont().deriveFont(1));
        this.scaledHeaderLabel.setText(this.linearScaling.processorsBundle.getString("scaled"));
        this.unitsHeaderLabel.setVisible(true);
        this.unitsHeaderLabel.setText(this.linearScaling.processorsBundle.getString("units1"));
        this.currentUnitLabel.setVisible(true);
        this.currentUnitLabel.setVerticalTextPosition(0);
        this.currentUnitLabel.setBorder(this.partNumberInput.getBorder());
        this.partNumberInput.setVisible(true);
        AbstractDocument doc = (AbstractDocument)this.partNumberInput.getDocument();
        DocumentSizeFilter filter = new DocumentSizeFilter(10);
        doc.setDocumentFilter(filter);

        this.currentUnitLabel.setText(this.linearScaling.processorsBundle.getString("v"));
        this.value1Label.setVisible(true);
        this.value1Label.setText(this.linearScaling.processorsBundle.getString("value.1"));
        this.value2Label.setVisible(true);
        this.value2Label.setText(this.linearScaling.processorsBundle.getString("value.2"));
        this.lowScaledField.setColumns(10);
        this.highScaledField.setColumns(10);
        this.lowRawSpinner.setEnabled(true);
        this.highRawSpinner.setEnabled(true);
        // Assumes at least one channel was found. With none, get(-1) throws.
        this.initChannelComponents();
        // The spinners copy the scaled fields' size so that the columns line up.
        Dimension scaledFieldSize = this.lowScaledField.getPreferredSize();
        this.lowRawSpinner.setPreferredSize(scaledFieldSize);
        this.highRawSpinner.setPreferredSize(scaledFieldSize);
        this.currentUnitLabel.setPreferredSize(scaledFieldSize);
        this.partNumberInput.setPreferredSize(scaledFieldSize);
        this.parametersPanel.setLayout(new GridBagLayout());
        this.parametersPanel.add(this.rawLabel, this.makeGridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.scaledHeaderLabel, this.makeGridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(this.gap, this.gap, this.gap, this.rightInset), 0, 0));
        this.parametersPanel.add(this.unitsHeaderLabel, this.makeGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 12, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.currentUnitLabel, this.makeGridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.partNumberInput, this.makeGridBagConstraints(3, 1, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(this.gap, this.gap, this.gap, this.rightInset), 0, 0));
        this.parametersPanel.add(this.value1Label, this.makeGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 12, 0, new Insets(this.gap, this.leftInset, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.lowRawSpinner, this.makeGridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.equalsLabel1, this.makeGridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.lowScaledField, this.makeGridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(this.gap, this.gap, this.gap, this.rightInset), 0, 0));
        this.parametersPanel.add(this.value2Label, this.makeGridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 12, 0, new Insets(this.gap, this.leftInset, this.bottomInset, this.gap), 0, 0));
        this.parametersPanel.add(this.highRawSpinner, this.makeGridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(this.gap, this.gap, this.bottomInset, this.gap), 0, 0));
        this.parametersPanel.add(this.equalsLabel2, this.makeGridBagConstraints(2, 3, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(this.gap, this.gap, this.bottomInset, this.gap), 0, 0));
        this.parametersPanel.add(this.highScaledField, this.makeGridBagConstraints(3, 3, 1, 1, 0.0D, 0.0D, 18, 0, new Insets(this.gap, this.gap, this.bottomInset, this.rightInset), 0, 0));
        this.resultantNameLabel.setText(this.linearScaling.processorsBundle.getString("resultant.series.name.label"));
        this.channelNameField.setOpaque(true);
        AbstractDocument nameDoc = (AbstractDocument)this.channelNameField.getDocument();
        DocumentSizeFilter nameFilter = new DocumentSizeFilter(20);
        nameDoc.setDocumentFilter(nameFilter);
        // The value 22 means the vertical scroll bar is always shown.
        this.notesScrollPane.setVerticalScrollBarPolicy(22);
        this.userNotesArea.setLineWrap(true);
        this.userNotesArea.setFont(this.userNotesArea.getFont().deriveFont((float)(this.userNotesArea.getFont().getSize() - 1)));
        this.userNotesArea.setToolTipText(this.linearScaling.processorsBundle.getString("text.entered.here.displays.in.details"));
        AbstractDocument notesDoc = (AbstractDocument)this.userNotesArea.getDocument();
        DocumentSizeFilter notesFilter = new DocumentSizeFilter(256);
        notesDoc.setDocumentFilter(notesFilter);
        this.getRootPane().setDefaultButton(this.scaledUnitsField);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.seriesPanel.add(new JLabel(this.linearScaling.processorsBundle.getString("raw.series")), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.seriesPanel.add(this.sensorTypeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        if (plotDialog.isPsdaExtension()) {
            this.scaledUnitsField.setText(this.linearScaling.processorsBundle.getString("save.assistant.data"));
        }

        this.buttonPanel.add(this.cancelButton, (Object)null);
        this.buttonPanel.add(this.scaledUnitsField, (Object)null);
        int imageSize = (int)this.seriesPanel.getPreferredSize().getHeight();
        URL iconURL = OProcessorLinearScaling.class.getResource("images/LinScaleGreen.png");
        ImageIcon imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(iconURL).getScaledInstance(imageSize, imageSize, 4));
        JLabel image = new JLabel(imageIcon);
        this.getContentPane().add(this.seriesPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 17, 0, new Insets(this.topInset, this.leftInset, this.gap, this.gap), 0, 0));
        this.getContentPane().add(image, new GridBagConstraints(1, 0, 0, 1, 0.0D, 0.0D, 13, 0, new Insets(this.topInset, this.gap, this.gap, this.rightInset), 0, 0));
        this.getContentPane().add(this.parametersPanel, new GridBagConstraints(0, 1, 0, 1, 0.0D, 0.0D, 10, 2, new Insets(this.gap, this.leftInset, this.gap, this.rightInset), 0, 0));
        JPanel newSeriesPanel = new JPanel();
        newSeriesPanel.setLayout(new GridBagLayout());
        newSeriesPanel.add(this.resultantNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(this.channelNameField, new GridBagConstraints(1, 0, 0, 1, 0.0D, 0.0D, 17, 2, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(new JLabel(this.linearScaling.processorsBundle.getString("user.notes1")), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 12, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(this.notesScrollPane, new GridBagConstraints(1, 1, 0, 1, 0.0D, 0.0D, 18, 2, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(this.helpButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(this.buttonPanel, new GridBagConstraints(4, 2, 0, 1, 1.0D, 0.0D, 13, 0, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.getContentPane().add(newSeriesPanel, new GridBagConstraints(0, 2, 0, 1, 0.0D, 0.0D, 18, 2, new Insets(this.gap, this.leftInset, this.bottomInset, this.rightInset), 0, 0));
        this.cancelButton.addActionListener(new CancelButtonListener(this));
        this.helpButton.addActionListener(new HelpButtonListener(this));
        this.scaledUnitsField.addActionListener(new OkButtonListener(this));
        // Preferences are applied last, after the default values are set, so they can override
        // those defaults.
        this.applyPrefs();
    }

    /**
     * Resets the units, the scaled fields and the raw spinner ranges for the selected channel. It
     * should run each time the channel changes.
     */
    protected void initChannelComponents() {
        int channelIdx = this.sensorTypeCombo.getSelectedIndex();
        OChannel chanColumn = (OChannel)this.channels.get(channelIdx);
        String valuePattern = chanColumn.getValuePattern();
        this.currentUnitLabel.setText(chanColumn.getCurrentUnit());
        double firstValue = chanColumn.getObjMeasurement().getSensorWorkingRange()[0];
        double secondValue = chanColumn.getObjMeasurement().getSensorWorkingRange()[1];
        this.partNumberInput.setEnabled(true);
        String saveScaledParams = chanColumn.getScaledUnits();
        if (saveScaledParams != null && !saveScaledParams.equals("")) {
            this.partNumberInput.setText(saveScaledParams);
        } else {
            this.partNumberInput.setText(this.defaultUnits);
        }

        this.partNumberInput.setSelectionStart(0);
        this.partNumberInput.setSelectionEnd(this.partNumberInput.getText().length());
        this.lowScaledField.setEnabled(true);
        this.highScaledField.setEnabled(true);
        DecimalFormat localeDecimalFormat = new DecimalFormat(valuePattern);
        NumberFormatter formatter = (NumberFormatter)this.lowScaledField.getFormatter();
        formatter.setFormat(localeDecimalFormat);
        formatter.setMinimum(new Double(Double.NEGATIVE_INFINITY));
        formatter.setMaximum(new Double(Double.POSITIVE_INFINITY));
        this.lowScaledField.setValue(new Double(0.0D));
        formatter = (NumberFormatter)this.highScaledField.getFormatter();
        formatter.setFormat(localeDecimalFormat);
        formatter.setMinimum(new Double(Double.NEGATIVE_INFINITY));
        formatter.setMaximum(new Double(Double.POSITIVE_INFINITY));
        this.highScaledField.setValue(new Double(0.0D));
        this.lowRawSpinner.setEnabled(true);
        this.highRawSpinner.setEnabled(true);
        double lowerBound = chanColumn.getFirstRawScalingValue();
        double upperBound = chanColumn.getSecondRawScalingValue();
        // Already linear-scaled measurements use their scaled range both for the limits and for
        // the starting values.
        if (chanColumn.getMeasurementObj() instanceof OMLinearScale) {
            lowerBound = chanColumn.getChannelScaledRange()[0];
            upperBound = chanColumn.getChannelScaledRange()[1];
            firstValue = chanColumn.getChannelScaledRange()[0];
            secondValue = chanColumn.getChannelScaledRange()[1];
        }

        // A valid low bound is kept. Otherwise the low bound falls to the range minimum, or to 0
        // if the range is unbounded below. A high bound that is out of range falls to the range
        // maximum, or to low plus 1 if unbounded above.
        if (!Double.isNaN(lowerBound) && lowerBound >= firstValue && lowerBound <= secondValue) {
            if (Double.isNaN(upperBound) || upperBound < firstValue || upperBound > secondValue) {
                if (secondValue != Double.POSITIVE_INFINITY) {
                    upperBound = secondValue;
                } else {
                    upperBound = lowerBound + 1.0D;
                }
            }
        } else if (firstValue != Double.NEGATIVE_INFINITY) {
            lowerBound = firstValue;
            if (Double.isNaN(upperBound) || upperBound < firstValue || upperBound > secondValue) {
                if (secondValue != Double.POSITIVE_INFINITY) {
                    upperBound = secondValue;
                } else {
                    upperBound = lowerBound + 1.0D;
                }
            }
        } else {
            lowerBound = 0.0D;
            if (Double.isNaN(upperBound) || upperBound < firstValue || upperBound > secondValue) {
                if (secondValue != Double.POSITIVE_INFINITY) {
                    upperBound = secondValue;
                } else {
                    upperBound = lowerBound + 1.0D;
                }
            }
        }

        // The range is reordered so the spinner minimum is not greater than its maximum.
        if (firstValue > secondValue) {
            double tempLimit = firstValue;
            firstValue = secondValue;
            secondValue = tempLimit;
        }

        int leastDecimal = localeDecimalFormat.getMaximumFractionDigits();

        try {
            // Rounding through the channel's pattern keeps the spinner values on the displayed
            // grid. If parsing fails, the values that have been assigned stay as they are.
            lowerBound = localeDecimalFormat.parse(localeDecimalFormat.format(lowerBound)).doubleValue();
            upperBound = localeDecimalFormat.parse(localeDecimalFormat.format(upperBound)).doubleValue();
            firstValue = localeDecimalFormat.parse(localeDecimalFormat.format(firstValue)).doubleValue();
            secondValue = localeDecimalFormat.parse(localeDecimalFormat.format(secondValue)).doubleValue();
        } catch (Exception e1) {
            System.out.println("parse exception");
        }

        // The spinner step is one unit in the last shown digit. Example: 3 fraction digits give
        // 0.001.
        double increment = Math.pow(10.0D, (double)(-leastDecimal));
        SpinnerNumberModel model = null;

        try {
            // If the value lies outside the range, Swing throws, and the spinner then falls back
            // to an unbounded model starting at 0.
            model = new SpinnerNumberModel(lowerBound, firstValue, secondValue, increment);
        } catch (IllegalArgumentException ie) {
            model = new SpinnerNumberModel(0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0D);
        }

        this.lowRawSpinner.setModel(model);
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)this.lowRawSpinner.getEditor();
        JFormattedTextField textField = editor.getTextField();
        NumberFormatter formatter1 = (NumberFormatter)textField.getFormatter();
        formatter1.setFormat(localeDecimalFormat);
        textField.setValue(new Double(lowerBound));
        model = null;

        try {
            model = new SpinnerNumberModel(upperBound, firstValue, secondValue, increment);
        } catch (IllegalArgumentException ie) {
            model = new SpinnerNumberModel(0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0D);
        }

        this.highRawSpinner.setModel(model);
        editor = (JSpinner.DefaultEditor)this.highRawSpinner.getEditor();
        textField = editor.getTextField();
        formatter1 = (NumberFormatter)textField.getFormatter();
        formatter1.setFormat(localeDecimalFormat);
        textField.setValue(new Double(upperBound));
        // A new focus listener is added on every call, so they pile up when the channel is changed
        // repeatedly.
        this.partNumberInput.addFocusListener(new DefaultValueFocusListener(this));
    }

    public void applyPrefs() {
        String sName = this.linearScaling.m_LinearPrefs.get(this.linearScaling.sensorTypeKey, this.linearScaling.defaultSensorType);
        String sPartNumber = this.linearScaling.m_LinearPrefs.get(this.linearScaling.partNumberKey, this.linearScaling.defaultPartNumber);

        for(int idx = 0; idx < this.channels.size(); ++idx) {
            OChannel channel = (OChannel)this.channels.get(idx);
            // A saved channel matches by measurement class name and, for OMeasurementH21, also by
            // part number.
            if (channel.getObjMeasurement().getClass().toString().equals(sName) && (!(channel.getObjMeasurement() instanceof OMeasurementH21) || ((OMeasurementH21)channel.getObjMeasurement()).getPartNumber().equals(sPartNumber))) {
                this.sensorTypeCombo.setSelectedIndex(idx);
                break;
            }
        }

        // Sets the processor's source channel even when no preference matched.
        this.linearScaling.channel = (OChannel)this.channels.get(this.sensorTypeCombo.getSelectedIndex());
        double value1Raw = this.linearScaling.m_LinearPrefs.getDouble(this.linearScaling.value1RawKey, this.linearScaling.defaultValue);
        double value2Raw = this.linearScaling.m_LinearPrefs.getDouble(this.linearScaling.value2RawKey, this.linearScaling.defaultValue);
        double value1Scaled = this.linearScaling.m_LinearPrefs.getDouble(this.linearScaling.value1ScaledKey, this.linearScaling.defaultValue);
        double value2Scaled = this.linearScaling.m_LinearPrefs.getDouble(this.linearScaling.value2ScaledKey, this.linearScaling.defaultValue);
        boolean matchedChannel = sName.equals(this.linearScaling.channel.getObjMeasurement().getClass().toString());
        if (this.linearScaling.channel.getObjMeasurement() instanceof OMeasurementH21 && !((OMeasurementH21)this.linearScaling.channel.getObjMeasurement()).getPartNumber().equals(sPartNumber)) {
            matchedChannel = false;
        }

        // Saved values are only restored for the same kind of channel as the one saved. Raw values
        // must also fit its range.
        if (matchedChannel) {
            double firstValue = Double.isNaN(this.linearScaling.channel.getFirstRawScalingValue()) ? this.linearScaling.channel.getObjMeasurement().getSensorWorkingRange()[0] : this.linearScaling.channel.getFirstRawScalingValue();
            double secondValue = Double.isNaN(this.linearScaling.channel.getSecondRawScalingValue()) ? this.linearScaling.channel.getObjMeasurement().getSensorWorkingRange()[1] : this.linearScaling.channel.getSecondRawScalingValue();
            if (!Double.isNaN(value1Raw) && value1Raw >= firstValue && value1Raw <= secondValue && !Double.isNaN(value2Raw) && value2Raw >= firstValue && value2Raw <= secondValue) {
                this.lowRawSpinner.setValue(new Double(value1Raw));
                this.highRawSpinner.setValue(new Double(value2Raw));
            }

            if (!Double.isNaN(value1Scaled)) {
                this.lowScaledField.setValue(new Double(value1Scaled));
            }

            if (!Double.isNaN(value2Scaled)) {
                this.highScaledField.setValue(new Double(value2Scaled));
            }

            this.partNumberInput.setText(this.linearScaling.m_LinearPrefs.get(this.linearScaling.scalingUnitsKey, this.linearScaling.unitsLabel));
            this.channelNameField.setText(this.linearScaling.m_LinearPrefs.get(this.linearScaling.resultantNameKey, this.linearScaling.scaledLabel));
            this.userNotesArea.setText(this.linearScaling.m_LinearPrefs.get(this.linearScaling.userNotesKey, this.linearScaling.defaultUserNotes));
        }

    }

    public void storePrefs() {
        // Part number is saved only for OMeasurementH21 channels. Others store an empty string.
        String sClass = this.linearScaling.channel.getObjMeasurement().getClass().toString();
        String sPartNumber = "";
        if (this.linearScaling.channel.getObjMeasurement() instanceof OMeasurementH21) {
            sPartNumber = ((OMeasurementH21)this.linearScaling.channel.getObjMeasurement()).getPartNumber();
        }

        double value1Raw = ((Number)this.lowRawSpinner.getValue()).doubleValue();
        double value2Raw = ((Number)this.highRawSpinner.getValue()).doubleValue();
        double value1Scaled = ((Number)this.lowScaledField.getValue()).doubleValue();
        double value2Scaled = ((Number)this.highScaledField.getValue()).doubleValue();
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.sensorTypeKey, sClass);
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.partNumberKey, sPartNumber);
        this.linearScaling.m_LinearPrefs.putDouble(this.linearScaling.value1RawKey, value1Raw);
        this.linearScaling.m_LinearPrefs.putDouble(this.linearScaling.value2RawKey, value2Raw);
        this.linearScaling.m_LinearPrefs.putDouble(this.linearScaling.value1ScaledKey, value1Scaled);
        this.linearScaling.m_LinearPrefs.putDouble(this.linearScaling.value2ScaledKey, value2Scaled);
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.scalingUnitsKey, this.partNumberInput.getText());
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.resultantNameKey, this.channelNameField.getText());
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.userNotesKey, this.userNotesArea.getText());
    }

    public String getHelpWebPage() {
        return "linearScaling.htm";
    }

    public double getLowRaw() {
        return this.lowRaw;
    }

    public void setLowRaw(double fValue) {
        this.lowRaw = fValue;
    }

    public double getHighRaw() {
        return this.highRaw;
    }

    public void setHighRaw(double fValue) {
        this.highRaw = fValue;
    }

    public double getLowScaled() {
        return this.lowScaled;
    }

    public void setLowScaled(double fValue) {
        this.lowScaled = fValue;
    }

    public double getHighScaled() {
        return this.highScaled;
    }

    public void setHighScaled(double fValue) {
        this.highScaled = fValue;
    }

    public String getScaledUnits() {
        return this.scaledUnits;
    }

    public void setScaledUnits(String str) {
        this.scaledUnits = str;
    }

    public String getChannelName() {
        return this.i_strChannelName;
    }

    public void setChannelName(String strChannelName) {
        this.i_strChannelName = strChannelName;
    }

    public String getUserNotes() {
        // In the pre-set extension the notes are returned raw. Otherwise they are wrapped as HTML
        // for display.
        if (this.plotDialog != null && this.plotDialog.isPsdaExtension()) {
            return this.i_strUserNotes;
        } else {
            String strFormatted = null;
            // Empty notes give null, so callers leave out the notes section.
            if (!this.i_strUserNotes.equals("")) {
                if (this.i_strUserNotes.startsWith("<HTML>")) {
                    return this.i_strUserNotes;
                }

                strFormatted = "<HTML>";
                int iSubCount = 0;

                for(int idx = 0; idx < this.i_strUserNotes.length(); ++idx) {
                    if (this.i_strUserNotes.charAt(idx) == '\n') {
                        strFormatted = strFormatted + "<br>";
                        iSubCount = 0;
                    } else {
                        strFormatted = strFormatted + this.i_strUserNotes.charAt(idx);
                        ++iSubCount;
                    }

                    // Breaks at whitespace after 40 characters, and always at 60 characters.
                    // Example: a 70-character word gets a break after its 60th character.
                    if (iSubCount >= 40 && idx < this.i_strUserNotes.length() - 1 && Character.isWhitespace(this.i_strUserNotes.charAt(idx))) {
                        strFormatted = strFormatted + "<br>";
                        iSubCount = 0;
                    }

                    if (iSubCount >= 60) {
                        strFormatted = strFormatted + "<br>";
                        iSubCount = 0;
                    }
                }

                strFormatted = strFormatted + "</HTML>";
            }

            return strFormatted;
        }
    }

    public void setUserNotes(String strUserNotes) {
        this.i_strUserNotes = strUserNotes;
    }

    /**
     * Validates the entries, copies them into fields and preferences, and closes the dialog. On
     * bad input it stays open with a warning.
     */
    final void acceptDialog() {
        this.linearScaling.channel = (OChannel)this.channels.get(this.sensorTypeCombo.getSelectedIndex());
        this.lowRaw = ((Number)this.lowRawSpinner.getValue()).doubleValue();
        this.highRaw = ((Number)this.highRawSpinner.getValue()).doubleValue();
        this.lowScaled = ((Number)this.lowScaledField.getValue()).doubleValue();
        this.highScaled = ((Number)this.highScaledField.getValue()).doubleValue();
        String strMessage = null;
        // Equal raw values or equal scaled values would give a zero or undefined slope, so they
        // are rejected.
        if (this.lowRaw == this.highRaw) {
            strMessage = UIMessageLibrary.getMessage(102);
        } else if (this.lowScaled == this.highScaled) {
            strMessage = UIMessageLibrary.getMessage(103);
        }

        if (strMessage != null) {
            JOptionPane.showMessageDialog(this, strMessage, this.linearScaling.processorsBundle.getString("invalid.scaling.parameters"), 2);
        } else if (this.channelNameField.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, this.linearScaling.processorsBundle.getString("resultant.name.empty"), this.linearScaling.processorsBundle.getString("series.name.error"), 2);
        } else {
            if (!this.plotDialog.isPsdaExtension()) {
                this.frame.m_ProgressDialog = OSwingUtilities.showGenericProgressDialog(this.frame, false, this.linearScaling.processorsBundle.getString("scaling"), this.linearScaling.processorsBundle.getString("scaling.series.please.wait"));
            }

            // The date format follows the source channel's time zone.
            this.timeZone = this.linearScaling.channel.getFirstSampleTime().getTimeZone();
            this.dateFormat.setTimeZone(this.timeZone);
            this.i_strChannelName = this.channelNameField.getText();
            this.scaledUnits = this.partNumberInput.getText();
            this.i_strUserNotes = this.userNotesArea.getText();
            this.storePrefs();
            this.i_bOKClicked = true;
            this.dispose();
        }
    }

    public void launchHelpBrowser(String pageName) {
        try {
            // Platform 1 opens the page with the "open" command. Other platforms hand it to
            // rundll32 as a single command string.
            if (OnsetSystem.getPlatform() == 1) {
                String[] arrCmd;
                if (pageName.indexOf("http:") != -1) {
                    arrCmd = new String[]{"open", pageName};
                } else {
                    File objHelp = new File(pageName);
                    if (!objHelp.exists()) {
                        JOptionPane.showMessageDialog(this, MessageFormat.format(this.linearScaling.processorsBundle.getString("could.not.find.file.0"), pageName), MessageFormat.format(this.linearScaling.processorsBundle.getString("0.help.error"), Appleseed_2.getApplicationName()), 0);
                        return;
                    }

                    arrCmd = new String[]{"open", pageName};
                }

                Runtime.getRuntime().exec(arrCmd);
            } else {
                String strCmd = "rundll32 url.dll,FileProtocolHandler " + pageName;
                Runtime.getRuntime().exec(strCmd);
            }
        } catch (IOException e1) {
            this.frame.getOnsetSystem().writeLoggingMessage("IOException thrown when trying to launch browser on page: " + pageName);
            OSwingUtilities.printStackTrace(e1, this.frame.getOnsetSystem());
        }
    }


}
