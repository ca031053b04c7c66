/*
 * Builds a bitwise puzzle: two random rows of input bits and a hidden operator whose result the
 * player must set on the triggers. init keeps one shuffled operator mapping and a set of truth
 * table images per instance in runtime properties, so only the first puzzle in an instance draws
 * them. It then draws an operator and inputs until the result is nonzero, logs the state and
 * stores a rendered image on the puzzle display. On each change, inspectTriggers compares the
 * triggers' bit value with output.
 */
package net.elvolin.server.worldgen.procedural.instance.tile.puzzle;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import net.elvolin.math.Point;
import net.elvolin.server.worldgen.WorldGenerator;
import net.elvolin.state.State;
import net.elvolin.state.item.IPlaceableItemInstanceStateChangeListener;
import net.elvolin.state.item.PlaceableItemInstance;
import net.elvolin.util.FastMath;
import net.elvolin.util.FileUtils;
import net.elvolin.world.instance.Instance;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitwiseOperatorPuzzle extends BaseIndexedPuzzle implements IPlaceableItemInstanceStateChangeListener {
	private static final Logger logger = LoggerFactory.getLogger(BitwiseOperatorPuzzle.class);
	
	private static final String[] operatorNames = new String[] {
		"AND",
		"OR",
		"NAND",
		"NOR",
		"EOR",
		"ENOR"
	};
	
	/**
	 * Rows are operands A and B; column c pairs A[c] with B[c], giving the four cases AB = 00, 01,
	 * 10, 11.
	 */
	private static final boolean[][] inputTruthTable = new boolean[][] {
		{false,false, true, true},
		{false, true,false, true}
	};
	
	/**
	 * These are indexed like operatorNames, and entry c is the result for input column c; for
	 * example, NAND at column 3 (A and B both true) is false.
	 */
	private static final boolean[][] operatorTruthTables = new boolean[][] {
		{false,false,false,true},
		{false,true,true,true},
		{true,true,true,false},
		{true,false,false,false},
		{false,true,true,false},
		{true,false,false,true}
	};
	
	private static final Point[] operatorSprites = new Point[] {
		new Point(768,352),
		new Point(800,352),
		new Point(832,352),
		new Point(864,352),
		new Point(896,352),
		new Point(928,352)
	};
	
	/**
	 * Three rows of four cells, 64 pixels apart: two input rows and an output row that only the
	 * truth tables draw; each cell is 32 by 64 pixels.
	 */
	private static final Point[][] cellPositions = new Point[][] {
		{
	  	  	new Point(16,16),
	  	  	new Point(80,16),
	  	  	new Point(144,16),
	  	  	new Point(208,16)
		},
		{
			new Point(16,96),
		  	new Point(80,96),
		  	new Point(144,96),
		  	new Point(208,96)
		},
		{
			new Point(16,176),
		  	new Point(80,176),
		  	new Point(144,176),
		  	new Point(208,176)
		}
  	};
  
  	private static final Point outputOrigin = new Point(16 + 256,56);
  	
  	private static final Point trueSprite = new Point(960,352);
  	private static final Point falseSprite = new Point(992,352);
  	
  	private static final Point operatorTrueSprite = new Point(704,352);
  	private static final Point operatorFalseSprite = new Point(736,352);
	
	/**
	 * Holds the shuffled values 0 to 5 shared by every puzzle in the instance; entry m is the
	 * sprite index drawn for operator m.
	 */
	private Integer[] operatorMapping;
	
	/**
	 * Holds a logic index until drawPuzzle overwrites it with operatorMapping at that index.
	 */
	private int selectedOperator;
	
	private int inputA;
	private int inputB;
	
	private int output;
	
	public BitwiseOperatorPuzzle(JSONObject json) {
		super(json);
	}
	
	@Override
	public void init(
		int           roomId,
		Instance      instance
	) {
		super.init(roomId,instance);

		/*
		 * Generate the truth tables for the operators
		 */
		if(!instance.hasRuntimeProperty("net.elvolin.server.worldgen.procedural.instance.tile.puzzle.bitwise.operator.mapping")) {
			operatorMapping = new Integer[] {0,1,2,3,4,5};
			FastMath.shuffle(operatorMapping,WorldGenerator.getRandom());		
	
			instance.setRuntimeProperty(
				"net.elvolin.server.worldgen.procedural.instance.tile.puzzle.bitwise.operator.mapping",
				operatorMapping
			);
			
			for(int mapping : operatorMapping) {
				// A failed image leaves that truth table key unset, is logged, and generation carries on.
				try {
					instance.setRuntimeProperty(
						"net.elvolin.server.worldgen.procedural.instance.tile.puzzle.bitwise.operator.truthtable."+mapping,
						FileUtils.imageToDataURL(drawTruthTable(mapping))
					);
				} catch(Exception e) {
					logger.error("Truth table {} could not be drawn.",mapping,e);
				}
				
			}
		}else {
			operatorMapping = (Integer[])instance.getRuntimeProperty("net.elvolin.server.worldgen.procedural.instance.tile.puzzle.bitwise.operator.mapping");
		}
		
		output = 0;
		
		// Redraws until output is nonzero, so the answer is never all triggers off; each input is
		// drawn from 0 to 2^n - 1 for n triggers.
		while(output == 0) {
			selectedOperator = FastMath.randomItemFrom(operatorMapping);
			
			inputA = WorldGenerator.getRandom().nextInt(1<<listTriggers().size());
			inputB = WorldGenerator.getRandom().nextInt(1<<listTriggers().size());
			
			int result = 0;
			
			// The value taken from operatorMapping is used directly as the logic index, so the
			// operation here matches operatorNames and operatorTruthTables at the same index.
			switch(selectedOperator) {
				case 0: result = FastMath.and(inputA,inputB);  break;
				case 1: result = FastMath.or(inputA,inputB);  break;
				case 2: result = FastMath.nand(inputA,inputB);  break;
				case 3: result = FastMath.nor(inputA,inputB);  break;
				case 4: result = FastMath.eor(inputA,inputB);  break;
				case 5: result = FastMath.enor(inputA,inputB);  break;
			}
			
			// The raw result goes through FastMath.fixUnsigned with the trigger count before the
			// nonzero test, and that value is what inspectTriggers compares against.
			output = FastMath.fixUnsigned(result,listTriggers().size());
		}
		
		// Logged before drawPuzzle runs, while selectedOperator still holds the logic index that
		// operatorNames expects.
		logPuzzleState();
		
		// Any failure here is logged and leaves the display without an image rather than aborting
		// init.
		try {
			PlaceableItemInstance display = getPuzzleDisplay(instance.getPlaceableItemCache());
			
			if(display != null) {
				display.getUserDefinedData().put(
					"image",	
					FileUtils.imageToDataURL(drawPuzzle())
				);
			}
		} catch (Exception e) {
			logger.error("Puzzle display could not be drawn.",e);
		}
	}
	
	/**
	 * Logs the low four bits of inputA, inputB and output, highest bit first, each followed by its
	 * decimal value, plus the operator name; inputA 5 logs as "0101 5".
	 */
	private void logPuzzleState() {
		StringBuilder sb = new StringBuilder();
		
		for(int i = 3;i>=0;i--) {
			sb.append((inputA>>i)&1);
		}
		
		sb.append(" "+inputA);
		
		logger.info(sb.toString());
		
		sb = new StringBuilder();
		
		for(int i = 3;i>=0;i--) {
			sb.append((inputB>>i)&1);
		}
		
		sb.append(" "+inputB);
		
		logger.info(sb.toString());
		
		sb = new StringBuilder();
		
		logger.info(operatorNames[selectedOperator]);
		
		for(int i = 3;i>=0;i--) {
			sb.append((output>>i)&1);
		}
		
		sb.append(" "+output);
		
		logger.info(sb.toString());
	}
	
	@Override
	public void inspectTriggers(PlaceableItemInstance trigger) {		
		for(Result result : listResults()) {
			// Every result gets the same flag, which is true only when the triggers' bit value
			// equals output exactly.
			result.trigger(triggersAsBitwiseValue() == output,trigger);
		}
	}
	
	/**
	 * Renders a 320 by 256 key for one logic index, using the UI sprite sheet named in the world
	 * manifest: the fixed input rows from inputTruthTable and that operator's output row from
	 * operatorTruthTables.
	 */
	public BufferedImage drawTruthTable(int operator) {
		try {
			BufferedImage tiles = ImageIO.read(
				new URL(
					State.instance().getAssetsUrlBase()+
					"/csAssets/"+
					State.instance().getWorld().getManifest().getManifestEntry("IMG","UI").replace('.','/')+
					".png"
				)
			);
			
			BufferedImage image = new BufferedImage(
				5*64,
				4*64,
				BufferedImage.TYPE_INT_ARGB_PRE
			);
			
			Graphics2D g = image.createGraphics();
			
			// Draws the sprite at the mapped index, as drawPuzzle does, so the truth table stored
			// under key m shows sprite operatorMapping[m] with the outputs of operator m.
			int sprite = operatorMapping[operator];
			
			// draw target operator
			g.drawImage(
				tiles,
				outputOrigin.x,
				outputOrigin.y,
				outputOrigin.x + 32,
				outputOrigin.y + 64,
				operatorSprites[sprite].x,
				operatorSprites[sprite].y,
				operatorSprites[sprite].x + 32,
				operatorSprites[sprite].y + 64,
				null
			);
			
			for(int bri=0;bri<cellPositions.length;bri++) {
				for(int bci=0;bci<cellPositions[bri].length;bci++) {
					// Rows 0 and 1 show the A and B inputs, and row 2 shows this operator's result
					// for that column.
					if(bri < 2) {
						Point src = inputTruthTable[bri][bci] ? trueSprite : falseSprite;
						
						g.drawImage(
							tiles,
							
							// destination 
							cellPositions[bri][bci].x,
							cellPositions[bri][bci].y,
							cellPositions[bri][bci].x + 32,
							cellPositions[bri][bci].y + 64,
							
							// source
							src.x,
							src.y,
							src.x + 32,
							src.y + 64,
							
							null
						);
					}else {
						Point src = operatorTruthTables[operator][bci] ? operatorTrueSprite : operatorFalseSprite;
						
						g.drawImage(
							tiles,
							
							// destination 
							cellPositions[bri][bci].x,
							cellPositions[bri][bci].y,
							cellPositions[bri][bci].x + 32,
							cellPositions[bri][bci].y + 64,
							
							// source
							src.x,
							src.y,
							src.x + 32,
							src.y + 64,
							
							null
						);
					}
				}
			}
			
			
			return image;
		} catch(Throwable t) {
			// sneakyThrow never returns; the throw keyword only lets the method compile without a
			// return statement.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Renders the player's view: the mapped operator sprite and the two input rows, shifted 40
	 * pixels lower than in the truth table, with no output row.
	 */
	public BufferedImage drawPuzzle() {
		try {
			BufferedImage tiles = ImageIO.read(
				new URL(
					State.instance().getAssetsUrlBase()+
					"/csAssets/"+
					State.instance().getWorld().getManifest().getManifestEntry("IMG","UI").replace('.','/')+
					".png"
				)
			);
			
			BufferedImage image = new BufferedImage(
				5*64,
				4*64,
				BufferedImage.TYPE_INT_ARGB_PRE
			);
			
			Graphics2D g = image.createGraphics();
			
			// From here on the field holds the sprite index rather than the logic index.
			selectedOperator = operatorMapping[selectedOperator];
			
			// draw target operator
			g.drawImage(
				tiles,
				outputOrigin.x,
				outputOrigin.y + 40,
				outputOrigin.x + 32,
				outputOrigin.y + 40 + 64,
				operatorSprites[selectedOperator].x,
				operatorSprites[selectedOperator].y,
				operatorSprites[selectedOperator].x + 32,
				operatorSprites[selectedOperator].y + 64,
				null
			);
			
			for(int bri=0;bri<2;bri++) {
				for(int bci=0;bci<cellPositions[bri].length;bci++) {
					// Bit bci is drawn in column 3 - bci, so bit 0 lands in the rightmost cell and
					// the row reads highest bit first.
					Point src = FastMath.bitAsBoolean(bri == 0 ? inputA : inputB,bci) ? trueSprite : falseSprite;
					
					g.drawImage(
						tiles,
						
						// destination 
						cellPositions[bri][3 - bci].x,
						cellPositions[bri][3 - bci].y + 40,
						cellPositions[bri][3 - bci].x + 32,
						cellPositions[bri][3 - bci].y + 40 + 64,
						
						// source
						src.x,
						src.y,
						src.x + 32,
						src.y + 64,
						
						null
					);
				}
			}
			
			return image;
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	// rethrows any throwable unchecked, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
