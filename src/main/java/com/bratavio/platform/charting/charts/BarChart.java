package com.bratavio.platform.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.bratavio.platform.charting.legend.XAxisRendererBarChart;
import com.bratavio.platform.charting.legend.BarChartRenderer;
import com.bratavio.platform.charting.components.BarDescriptions;
import com.bratavio.platform.charting.components.LimitLine;
import com.bratavio.platform.charting.components.XAxis;
import com.bratavio.platform.charting.components.XAxisPosition;
import com.bratavio.platform.charting.components.YAxis;
import com.bratavio.platform.charting.data.ChartEntry;
import com.bratavio.platform.charting.data.DataSet;
import com.bratavio.platform.charting.highlight.Highlight;
import com.bratavio.platform.charting.interfaces.BarDataProvider;
import com.bratavio.platform.charting.ColorResources;

import java.util.ArrayList;

/**
 * Chart that draws bars.
 *
 */
public class BarChart
		extends BarLineChartBase< com.bratavio.platform.charting.data.BarData > implements
        BarDataProvider
{

	/**
	 * bar color
	 */
	private int barColor;

	/**
	 * highlight color
	 */
	private int highlightColor;

	/**
	 * Start position for scroll.
	 */
	private int startPosition = -1;

	public BarChart( Context context )
	{
		super( context );
	}

	public BarChart( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public BarChart( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	private boolean drawHighlightArrow = false;
	private boolean drawValueAboveBar = true;
	private boolean drawValuesForWholeStack = true;

	protected boolean drawBarShadow = true;

	@Override
	protected void initialize()
	{
		super.initialize();

		// renderer that draws the bars
		renderer = new BarChartRenderer( this, animator,
		        viewPortHandler );

		// x-axis renderer for the bar chart
		xAxisRenderer = new XAxisRendererBarChart( viewPortHandler, xAxis, leftAxisTransformer, this );

		// Touches left of this value are rejected in getHighlightByTouchPoint, and calcMinMax
		// subtracts it when computing xChartMax.
		xChartMin = -0.5f;
	}

	@Override
	protected void calcMinMax()
	{
		super.calcMinMax();

		// we need to correct for the groupspace
		deltaX += 0.5f;

		// scale deltaX by the number of data sets
		deltaX *= data.getDataSetCount();

		// Holds the largest entry count of any data set. It stays 0 when there are no data sets,
		// so no group space is added.
		int groupspaceWidthPercent = 0;

		// calculate the perfect scroll-range
		for( int i = 0; i < data.getDataSetCount(); i++ )
		{

			DataSet dataset = data
			        .getDataSetByIndex( i );

			if( groupspaceWidthPercent < dataset.getEntryCount() )
				groupspaceWidthPercent = dataset.getEntryCount();
		}

		deltaX += ( data.getGroupSpace() * groupspaceWidthPercent );

		xChartMax = deltaX - xChartMin;
	}

	@Override
	public Highlight getHighlightByTouchPoint(
	        float x, float y )
	{

		// Callers must handle a null highlight. It is returned here, for touches outside the
		// range, and for touches that map to no data set.
		if( dataNotSet || data == null )
		{
			com.bratavio.lib.logging.LogHelper.log( "VISUALIZATION", 5,
			        "Can't select by touch. No data set." );
			return null;
		}
		else
		{

			float[] pts = new float[]
			    { x, y };

			leftAxisTransformer.pixelsToValues( pts );

			double xPos = pts[ 0 ];

			// Only touches within [xChartMin, xChartMax] in value space can produce a
			// highlight.
			if( xPos < xChartMin || xPos > xChartMax )
				return null;

			// check which DataSet is the xPos nearest to
			int setCount = data.getDataSetCount();
			int xIndex = data.getXValCount() * setCount;

			if( setCount <= 1 )
			{
				// With one data set, the nearest bar wins and the data set is always 0. Each bar
				// takes one unit plus the group space, and the x-index stays within the x values.
				int xIndex1 = ( int ) Math.round( ( xPos - data.getGroupSpace() / 2f ) / ( 1f + data.getGroupSpace() ) );
				return new Highlight( Math.max( 0, Math.min( xIndex1, data.getXValCount() - 1 ) ), 0 );

			}
			else
			{
                float setSize = ( float ) ( ( float ) xIndex / setCount / ( deltaX / xPos ) );

                float spaceSize = data.getGroupSpace() + setCount;

                // offset caused by the group spaces left of the touch point
                float additionalXCoordinate = data.getGroupSpace() * (int) Math.floor(
				        ( (float)xPos - data.getGroupSpace() / 2f + 0.5f ) / spaceSize );

                com.bratavio.lib.logging.LogHelper.log( "VISUALIZATION", 3, "reduction: " + additionalXCoordinate);

                // Worked example with 2 data sets, group space 0.8 and xPos 3.2: (3.2 - 0.4 + 0.5) /
                // 2.8 = 1.18 gives x-index 1 and an offset of 0.8. Then 3.3 - 0.8 - 1 * 2 = 0.5
                // gives data set 0.
                float xIndexBeforeRound = ( float ) ( ( xPos - data.getGroupSpace() / 2f + 0.5f ) / spaceSize );

                com.bratavio.lib.logging.LogHelper.log( "VISUALIZATION", 3, "touch x-index before round: " + xIndexBeforeRound);

                // Rounds down, so 1.18 becomes 1 and -0.1 becomes -1. Negative values are
                // clamped further down.
                int xIndex2 = (int)Math.floor( xIndexBeforeRound );

                com.bratavio.lib.logging.LogHelper.log( "VISUALIZATION", 3, "touch x-index: " + xIndex2);

                float datasetIndexBeforeRound = ( float ) ( xPos - data.getGroupSpace() / 2f + 0.5f - additionalXCoordinate - xIndex2 * setCount );
                com.bratavio.lib.logging.LogHelper.log( "VISUALIZATION", 3, "DataSetIndex before round: " + datasetIndexBeforeRound);

                int datasetIndex = (int)Math.floor( datasetIndexBeforeRound );

                com.bratavio.lib.logging.LogHelper.log( "VISUALIZATION", 3, "touch dataset-index: " + datasetIndex);

                // the touch does not belong to any data set
                if(datasetIndex < 0 || datasetIndex >= data.getDataSetCount())
                {
                    return null;
                }

                if(xIndex2 < 0)
                {
                    xIndex2 = 0;
                }

                return new Highlight( xIndex2, datasetIndex);
			}
		}
	}

	/**
	 * Sets whether the highlight arrow is drawn. default: false
	 */
	public void setDrawHighlightArrow( boolean draw )
	{
		this.drawHighlightArrow = draw;
	}

	@Override
	public boolean isDrawHighlightArrow()
	{
		return drawHighlightArrow;
	}

	/**
	 * Sets whether values are drawn above the bars. default: true
	 */
	public void setDrawValueAboveBar( boolean enabled )
	{
		this.drawValueAboveBar = enabled;
	}

	@Override
	public boolean isDrawValueAboveBar()
	{
		return drawValueAboveBar;
	}

	/**
	 * Sets whether values are drawn for the whole stack. default: true
	 */
	public void setDrawValuesForWholeStack( boolean enabled )
	{
		this.drawValuesForWholeStack = enabled;
	}

	@Override
	public boolean isDrawValuesForWholeStack()
	{
		return drawValuesForWholeStack;
	}

	/**
	 * Sets whether a shadow is drawn behind each bar. default: true
	 * 
	 * @param enabled
	 */
	public void setDrawBarShadow( boolean enabled )
	{
		this.drawBarShadow = enabled;
	}

	@Override
	public boolean isDrawBarShadow()
	{
		return drawBarShadow;
	}

	@Override
	public com.bratavio.platform.charting.data.BarData getBarData()
	{
		return data;
	}

	/**
	 * configuration of the chart
	 */
	private void configureChart()
	{

		setDescription( "" );
		setMaxVisibleValueCount( 1000 );
		setPinchZoom( false );
		setDrawBarShadow( false );
		setHighlightEnabled( false );
		setScaleEnabled( true );
		setDoubleTapToZoomEnabled( false );

		// Setup XAxis
		XAxis xAxis = getXAxis();
		xAxis.setPosition( XAxisPosition.BOTTOM );
		xAxis.setLabelCount( 4 );
		xAxis.setDrawGridLines( false );
		xAxis.setDrawAxisLine( false );

		// Setup Y Axis
		YAxis rightAxis = getAxisRight();
		rightAxis.setEnabled( false );
		rightAxis.setLabelCount( 8 );
		rightAxis.setDrawGridLines( false );
		rightAxis.setEnabled( false );

		YAxis leftAxis = getAxisLeft();
		leftAxis.setEnabled( false );
		leftAxis.setLabelCount( 8 );
		leftAxis.setDrawGridLines( false );

		leftAxis.setEnabled( false );
	}

	/**
	 * sets the appropriate resources for the chart
	 * 
	 * @param dataset
	 * @param barChartColor
	 * @param highlightColor
	 */
	public void setValues(
	        ArrayList<ChartEntry> dataset, int barChartColor,
	        int highlightColor )
	{

		ArrayList<Integer> colors = new ArrayList<Integer>();
		ArrayList<com.bratavio.platform.charting.data.BarEntry> values1 = new ArrayList<com.bratavio.platform.charting.data.BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<String> description = new ArrayList<String>();

		// Set only by a value strictly above zero. If the list is empty or every value is zero or
		// below, nothing below runs, and the chart keeps its previous data and colors.
		boolean nonNegativeValues = false;
		float lowerLimit = -1;
		// without a limit line every bar gets the bar color
		int aboveLimitColor = barChartColor;
		int belowLimitColor = barChartColor;

		if( !getAxisLeft().getLimitLines().isEmpty() )
		{
			// Only the first limit line is read. Limit lines must be added through setLimit or
			// addLimitLine before setValues for the colors to reflect them.
			lowerLimit = getAxisLeft().getLimitLines().get( 0 ).getLimit();
			aboveLimitColor = highlightColor;
		}

		for( int i = 0; i < dataset.size(); i++ )
		{
			ChartEntry charData = dataset.get( i );
			float ydata = charData.getValue();
			// A value equal to the limit counts as below it and gets the bar color.
			if( ydata > lowerLimit )
			{
				colors.add( aboveLimitColor );
			}
			else
			{
				colors.add( belowLimitColor );
			}

			if( ydata > 0.00f )
				nonNegativeValues = true;

			values1.add( new com.bratavio.platform.charting.data.BarEntry( ydata, i ) );

			// -1 marks a missing resource id, so the plain label string is used instead.
			if( charData.getLabelResId() != -1 )
				xVals.add( getResources().getString(
				        charData.getLabelResId() ) );
			else
				xVals.add( charData.getLabel() );

			if( charData.getDescriptionResId() != -1 )
				description.add( getResources().getString(
				        charData.getDescriptionResId() ) );
			else
				description.add( charData.getDescription() );
		}

		if( nonNegativeValues )
		{
			this.barColor = barChartColor;
			// Equals barChartColor unless a limit line exists.
			this.highlightColor = aboveLimitColor;
			
			com.bratavio.platform.charting.data.BarDataSet set1 = new com.bratavio.platform.charting.data.BarDataSet(
			        values1, "DataSet" );
			set1.setBarSpace( 55f );
			set1.setDrawValues( false );

			ArrayList<com.bratavio.platform.charting.data.BarDataSet> dataSets = new ArrayList<com.bratavio.platform.charting.data.BarDataSet>();
			dataSets.add( set1 );

			set1.setColors( colors );

			com.bratavio.platform.charting.data.BarData data1 = new com.bratavio.platform.charting.data.BarData( xVals, dataSets );

			// One description per entry, in the same order as the x values.
			this.descriptionText = new BarDescriptions( description );

			// Configure the chart
			configureChart();

			// add the dataset to the chart
			setData( data1 );

			getLegend().setEnabled( false );
		}
	}

	/**
	 * Sets the appropriate values to the chart.
	 * 
	 * @param ascDateBaseData
	 */
	public void setChartData( ArrayList<ChartEntry> ascDateBaseData )
	{

		// Bars use the sky blue color, and bars above the first limit line use the orange color.
		setValues( ascDateBaseData,
		        getResources().getColor(
		                ColorResources.chart_light_sky_blue ),
		        getResources().getColor( ColorResources.chart_orange ) );
	}

	public void setLimit( float limit )
	{
		// Uses a fixed line width of 2.
		addLimitLine( limit, 2 );
	}

	public void addLimitLine( float limitValue, float lineWidth )
	{
		LimitLine ll = new LimitLine( limitValue, "" );
		ll.setLineWidth( lineWidth );
		ll.enableDashedLine( 5f, 2f, 0f );

		YAxis left = getAxisLeft();
		left.setLabelCount( 8 );
		left.addLimitLine( ll );
		// The left axis stays disabled, but setValues still reads its limit lines. Each call adds
		// another line rather than replacing one.
		left.setEnabled( false );

	}

	/**
	 * Returns BarDescriptions, that is used to show the description of the color
	 * representation.
	 */
	public BarDescriptions getDescriptionText()
	{
		return descriptionText;
	}

	/**
	 * Sets the start position; the stored value is one less than the given
	 * position.
	 * 
	 * @param startPosition
	 */
	public void setStartPosition(
	        int startPosition )
	{
		// The stored value is one less than the argument, e.g. 5 is stored as 4. getStartPosition
		// returns that stored value.
		this.startPosition = startPosition - 1;
	}

	/**
	 * Returns startPosition value
	 */
	public int getStartPosition()
	{
		return startPosition;
	}

	/**
	 * Sets whether the default zoom is used.
	 * 
	 * @param defaultZoomEnabled
	 */
	public void setDefaultZoomEnabled(
	        boolean defaultZoomEnabled )
	{
		this.defaultZoomEnabled = defaultZoomEnabled;
	}

	/**
	 * Returns defaultZoomEnabled Value.
	 */
	public boolean isDefaultZoomEnabled()
	{
		return defaultZoomEnabled;
	}

	/**
	 * Returns the initial Zoom level value.
	 */
	public float getInitialZoomLevel()
	{
		return initialZoomLevel;
	}

	/**
	 * Set the X Axis Text Size
	 * 
	 * @param xAxisTextSize
	 */

	public void setXAxisTextSize(
	        float xAxisTextSize )
	{

		getXAxis().setTextSize( xAxisTextSize );
	}
}
