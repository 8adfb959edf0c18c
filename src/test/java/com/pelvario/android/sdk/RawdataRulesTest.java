/*
 * Checks the checks each rawdata method runs before it returns, provoking every PelvarioResponse
 * code once and confirming the valid case. The device set in newSdk is 800 by 600, so the largest
 * accepted coordinates are 800 and 600, while 801, 601 and -1 are rejected. declared registers two
 * elements and a sound. The animation, target, tap and drag tests look ids up among them, and the
 * lookups ignore case.
 */
package com.pelvario.android.sdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/*
 * The rules that the rawdata methods check, each broken once
 * (the device is 800 x 600).
 */
public class RawdataRulesTest extends SdkTestCase {

	/**
	 * A shared empty list of dynamic fields, passed wherever a constructor needs one.
	 */
	private static final List<DynamicField> NONE = new ArrayList<DynamicField>();

	/**
	 * Lets category, subcategory, type, visual type and dimension each be set alone, so a single
	 * value can be made invalid; every other argument is fixed and valid.
	 */
	private static Element typedElement(String id, String category, String subcategory, String type, String visualType, String dimension) {
		return new Element(id, type, visualType, dimension, Arrays.asList(5, 5), "blue", category, subcategory, Arrays.asList(1, 1), true, 0.5, NONE);
	}

	/**
	 * Registers the elements cat and box and the sound meow; later tests refer to them in other
	 * cases.
	 */
	private void declared() {
		sdk.addElement(element("cat", 10, 10));
		sdk.addElement(element("box", 20, 20));
		sdk.addSound(new Sound("meow", null, null, NONE));
	}

	@Test
	public void elements() {
		// Both a null element and an empty list map to EmptyElement.
		assertEquals(PelvarioResponse.EmptyElement, sdk.addElement(null));
		assertEquals(PelvarioResponse.EmptyElement, sdk.addElements(new ArrayList<Element>()));
		// The position 800,600 lies exactly on the device size and is accepted, so the bounds
		// include the width and height.
		assertEquals(PelvarioResponse.Valid, sdk.addElement(element("cat", 800, 600)));
		// Ids must be unique without regard to case, so CAT clashes with cat.
		assertEquals(PelvarioResponse.NonUniqueElementId, sdk.addElement(element("CAT", 10, 10)));
		assertEquals(PelvarioResponse.InvalidElementPosition, sdk.addElement(element("far", 801, 10)));
		// Type, visual type and dimension are each checked against a fixed set; "moving", "film"
		// and "4D" each fail only their own check.
		assertEquals(PelvarioResponse.InvalidElementType, sdk.addElement(typedElement("a", "animal", "cat", "moving", "photo_object", "2D")));
		assertEquals(PelvarioResponse.InvalidElementSubType, sdk.addElement(typedElement("b", "animal", "cat", "static_object", "film", "2D")));
		assertEquals(PelvarioResponse.InvalidElementDimension, sdk.addElement(typedElement("c", "animal", "cat", "static_object", "photo_object", "4D")));

		// An unknown category, or a subcategory that does not belong to its category, is not an
		// error: the element is accepted and the passed object itself is rewritten to
		// object/other.
		Element unknownCategory = typedElement("d", "planet", "mars", "static_object", "photo_object", "3D");
		Element wrongSubcategory = typedElement("e", "animal", "rose", "static_object", "photo_object", "3D");
		assertEquals(PelvarioResponse.Valid, sdk.addElements(Arrays.asList(unknownCategory, wrongSubcategory)));
		for (Element fallen : Arrays.asList(unknownCategory, wrongSubcategory)) {
			assertEquals("object", fallen.getCategory());
			assertEquals("other", fallen.getSubcategory());
		}
	}

	@Test
	public void soundsAndDynamicFields() {
		assertEquals(PelvarioResponse.EmptySound, sdk.addSound(null));
		assertEquals(PelvarioResponse.EmptySoundsList, sdk.addSounds(new ArrayList<Sound>()));
		// The sound is accepted, and its subcategory is rewritten to other in place.
		Sound wrongSubcategory = new Sound("Meow", "plant", "cat", NONE);
		assertEquals(PelvarioResponse.Valid, sdk.addSound(wrongSubcategory));
		assertEquals("other", wrongSubcategory.getSubcategory());
		// meow clashes with the Meow added above because ids ignore case.
		assertEquals(PelvarioResponse.NonUniqueSoundId, sdk.addSound(new Sound("meow", null, null, NONE)));

		assertEquals(PelvarioResponse.EmptyField, sdk.addDynamicField(null));
		assertEquals(PelvarioResponse.EmptyArray, sdk.addDynamicFields(new ArrayList<DynamicField>()));
		// double is not an accepted type; an int with a null value counts as EmptyField; a dict
		// needs no value of its own when it has child fields.
		assertEquals(PelvarioResponse.InvalidType, sdk.addDynamicField(new DynamicField("n", "double", "1", NONE, null, null)));
		assertEquals(PelvarioResponse.EmptyField, sdk.addDynamicField(new DynamicField("n", "int", null, NONE, null, null)));
		DynamicField leaf = new DynamicField("x", "int", "1", NONE, null, null);
		assertEquals(PelvarioResponse.Valid, sdk.addDynamicField(new DynamicField("d", "dict", null, Collections.singletonList(leaf), null, null)));
	}

	@Test
	public void fixedAnimations() {
		declared();
		// The point 1,1 is used for both positions wherever only one check is meant to fail.
		List<Integer> in = Arrays.asList(1, 1);
		assertEquals(PelvarioResponse.EmptyAnimation, sdk.addFixedAnimation(null));
		assertEquals(PelvarioResponse.EmptyAnimation, sdk.addFixedAnimations(new ArrayList<Animation>()));
		// Checked in turn: the element must be declared, a sound, when given, must be declared,
		// either position must fit within 800 by 600, and the type must be known (SPIN is known,
		// JUMP is not).
		assertEquals(PelvarioResponse.AnimationNoElementRelated, sdk.addFixedAnimation(new Animation("dog", null, in, in, "SPIN", 1, 0, 0, NONE)));
		assertEquals(PelvarioResponse.AnimationNoSoundRelated, sdk.addFixedAnimation(new Animation("cat", "bark", in, in, "SPIN", 1, 0, 0, NONE)));
		assertEquals(PelvarioResponse.InvalidAnimationPosition, sdk.addFixedAnimation(new Animation("cat", null, Arrays.asList(1, 601), in, "SPIN", 1, 0, 0, NONE)));
		assertEquals(PelvarioResponse.InvalidAnimationPosition, sdk.addFixedAnimation(new Animation("cat", null, in, Arrays.asList(801, 1), "SPIN", 1, 0, 0, NONE)));
		assertEquals(PelvarioResponse.InvalidAnimationType, sdk.addFixedAnimation(new Animation("cat", null, in, in, "JUMP", 1, 0, 0, NONE)));
		// Upper-case element and sound ids still match the lower-case ones declared.
		assertEquals(PelvarioResponse.Valid, sdk.addFixedAnimation(new Animation("CAT", "MEOW", in, in, "SPIN", 1, 0, 0, NONE)));
	}

	@Test
	public void startedAnimations() {
		declared();
		// startAnimation checks the element, position and type; ending an animation that was never
		// started gives UnstartedAnimation.
		assertEquals(PelvarioResponse.AnimationNoElementRelated, sdk.startAnimation("dog", Arrays.asList(1, 1), "SPIN"));
		assertEquals(PelvarioResponse.InvalidAnimationPosition, sdk.startAnimation("cat", Arrays.asList(801, 1), "SPIN"));
		assertEquals(PelvarioResponse.InvalidAnimationType, sdk.startAnimation("cat", Arrays.asList(1, 1), "JUMP"));
		assertEquals(PelvarioResponse.UnstartedAnimation, sdk.endAnimation("cat"));
		assertEquals(PelvarioResponse.Valid, sdk.startAnimation("Cat", Arrays.asList(1, 1), "SPIN"));
		// Once cat's animation has started, ending it checks the sound, then the position: one
		// coordinate is an invalid position, three is UnmatchedArrayDimensions.
		assertEquals(PelvarioResponse.AnimationNoSoundRelated, sdk.endAnimation("cat", "bark", Arrays.asList(2, 2)));
		assertEquals(PelvarioResponse.InvalidAnimationPosition, sdk.endAnimation("cat", Arrays.asList(2)));
		assertEquals(PelvarioResponse.UnmatchedArrayDimensions, sdk.endAnimation("cat", Arrays.asList(2, 2, 2)));
		assertEquals(PelvarioResponse.Valid, sdk.endAnimation("cat", "Meow", Arrays.asList(2, 2)));
	}

	@Test
	public void targetsAndEvaluate() {
		declared();
		// A target needs both ids declared and different from each other, ignoring case; an
		// evaluate list must be non-empty, and every id in it must be declared.
		assertEquals(PelvarioResponse.EmptyTarget, sdk.setTargets(new ArrayList<Target>()));
		assertEquals(PelvarioResponse.TargetNoElementRelated, sdk.setTarget(new Target("dog", "box")));
		assertEquals(PelvarioResponse.TargetNoElementRelated, sdk.setTarget(new Target("cat", "dog")));
		assertEquals(PelvarioResponse.SelfReferencedTarget, sdk.setTarget(new Target("cat", "CAT")));
		assertEquals(PelvarioResponse.Valid, sdk.setTargets(Arrays.asList(new Target("cat", "box"))));
		assertEquals(PelvarioResponse.EmptyEvaluate, sdk.setEvaluate(new ArrayList<String>()));
		assertEquals(PelvarioResponse.EvaluateNoElementRelated, sdk.setEvaluate(Arrays.asList("cat", "dog")));
		assertEquals(PelvarioResponse.Valid, sdk.setEvaluate(Arrays.asList("Box")));
	}

	@Test
	public void taps() {
		declared();
		// A tap must name a declared element and, if given, a declared sound; the output must come
		// from a fixed set, matched without regard to case ("Error" passes, "maybe" fails).
		assertEquals(PelvarioResponse.TapNoElementRelated, sdk.tapOnObjects("dog", "success"));
		assertEquals(PelvarioResponse.TapNoSoundRelated, sdk.tapOnObjects("cat", "success", "bark"));
		assertEquals(PelvarioResponse.InvalidOutput, sdk.tapOnObjects("cat", "maybe"));
		assertEquals(PelvarioResponse.Valid, sdk.tapOnObjects("CAT", "Error", "MEOW"));
		// A negative coordinate is an invalid tap position.
		assertEquals(PelvarioResponse.InvalidTapPosition, sdk.tapNoObjects(Arrays.asList(-1, 5), "none"));
		assertEquals(PelvarioResponse.TapNoSoundRelated, sdk.tapNoObjects(Arrays.asList(5, 5), "none", "bark"));
		assertEquals(PelvarioResponse.InvalidOutput, sdk.tapNoObjects(Arrays.asList(5, 5), "maybe"));
		assertEquals(PelvarioResponse.Valid, sdk.tapNoObjects(Arrays.asList(5, 5), "none", NONE));
	}

	@Test
	public void dragging() {
		declared();
		List<Integer> end = Arrays.asList(30, 30);
		// Finishing before any startDragging gives UnstartedDragging; at the end, the same call
		// fails again because a successful finish ends the drag.
		assertEquals(PelvarioResponse.UnstartedDragging, sdk.finishDragging(end, "success"));
		assertEquals(PelvarioResponse.InvalidDraggingPosition, sdk.startDragging("cat", Arrays.asList(10, 601)));
		assertEquals(PelvarioResponse.DraggingNoElementRelated, sdk.startDragging("dog", Arrays.asList(10, 10)));
		assertEquals(PelvarioResponse.Valid, sdk.startDragging("Cat", Arrays.asList(10, 10)));
		assertEquals(PelvarioResponse.InvalidDraggingPosition, sdk.finishDragging(Arrays.asList(801, 30), "success"));
		// The two extra integers are range-checked: a negative first value or a second value above
		// 600 gives InvalidMaxPosition.
		assertEquals(PelvarioResponse.InvalidMaxPosition, sdk.finishDragging(end, "success", -1, 5));
		assertEquals(PelvarioResponse.InvalidMaxPosition, sdk.finishDragging(end, "success", 5, 601));
		assertEquals(PelvarioResponse.DraggingNoSoundRelated, sdk.finishDragging(end, "success", "bark"));
		assertEquals(PelvarioResponse.InvalidOutput, sdk.finishDragging(end, "maybe"));
		// None of the failed finishes above ended the drag, so this one still succeeds.
		assertEquals(PelvarioResponse.Valid, sdk.finishDragging(end, "success", "meow", NONE));
		assertEquals(PelvarioResponse.UnstartedDragging, sdk.finishDragging(end, "success"));
	}

	@Test
	public void playingAndCounts() {
		// startPlaying needs a created gameplay first; negative success and failure counts are
		// rejected.
		assertEquals(PelvarioResponse.GameplayNotCreated, sdk.startPlaying());
		assertEquals(PelvarioResponse.NegativeInteger, sdk.setSuccesses(-1));
		assertEquals(PelvarioResponse.NegativeInteger, sdk.setFailures(-1));
	}
}
