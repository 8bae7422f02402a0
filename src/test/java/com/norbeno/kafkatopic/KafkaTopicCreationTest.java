/*
 * Integration tests call the topic tool's main against a broker on localhost:9092, then check the
 * result through an AdminClient. Before every test all topics are deleted, and the polling helper
 * waits until the broker lists none. One test checks topic names, partition counts and retention;
 * the other captures standard output to check how minutes roll into hours.
 */
package com.norbeno.kafkatopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.common.config.ConfigResource;
import org.junit.Before;
import org.junit.Test;

/**
 * 
 * Runs the tool against the local broker that kafka/start runs on localhost:9092.
 *
 */
public class KafkaTopicCreationTest {

	private static final Map<String, Object> BROKER = Map.of("bootstrap.servers", "localhost:9092");

	/**
	 * The tool fails on a topic that already exists, so each test starts with none.
	 */
	@Before
	public void deleteTopics() throws Exception {
		try (AdminClient admin = AdminClient.create(BROKER)) {
			admin.deleteTopics(admin.listTopics().names().get()).all().get();
			// Waits until the deletions are visible, so leftover topics cannot satisfy a later
			// count.
			topics(admin, 0);
		}
	}

	/**
	 * The broker lists a change a moment after it is made, so this waits up to 5 s for the count.
	 */
	private static Set<String> topics(AdminClient admin, int count) throws Exception {
		Set<String> names = admin.listTopics().names().get();
		// Polls 50 times at 100 ms. If the count never matches, it returns the last listing and
		// leaves the failure to the assertion.
		for (int i = 0; i < 50 && names.size() != count; i++) {
			Thread.sleep(100);
			names = admin.listTopics().names().get();
		}
		return names;
	}

	@Test
	public void createsTheDaysFifteenMinuteTopics() throws Exception {
		KafkaTopicCreation.main(new String[] {"15", "localhost:9092"});
		List<String> expected = new ArrayList<String>();
		// Gives 96 names, from 15 (00-15) to 1440 (24-00). For example, 765 becomes 12-45.
		for (int min = 15; min <= 1440; min += 15) {
			expected.add(String.format("gglogs-%02d-%02d", min / 60, min % 60));
		}
		try (AdminClient admin = AdminClient.create(BROKER)) {
			Set<String> topics = topics(admin, expected.size());
			assertTrue(topics.containsAll(expected));
			// Midnight must appear as 24-00, not 00-00.
			assertFalse(topics.contains("gglogs-00-00"));
			for (TopicDescription description : admin.describeTopics(expected).allTopicNames().get().values()) {
				assertEquals(5, description.partitions().size());
			}
			ConfigResource resource = new ConfigResource(ConfigResource.Type.TOPIC, "gglogs-12-45");
			// 172800000 ms is 48 hours.
			assertEquals("172800000", admin.describeConfigs(List.of(resource)).all().get().get(resource).get("retention.ms").value());
		}
	}

	@Test
	public void carriesTheRemainderIntoTheNextHour() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The finally block restores stdout even if main throws.
		System.setOut(new PrintStream(out));
		try {
			KafkaTopicCreation.main(new String[] {"25", "localhost:9092"});
		} finally {
			System.setOut(stdout);
		}
		String first = out.toString().split("\n")[0];
		// 50 plus 25 is 75 minutes, printed as 01-15. After 1425 (23-45) the list must still end
		// at 24-00, though 1440 is not a multiple of 25.
		assertTrue(first, first.startsWith("gglogs-00-25,gglogs-00-50,gglogs-01-15,"));
		assertTrue(first, first.endsWith(",gglogs-23-45,gglogs-24-00"));
	}
}
