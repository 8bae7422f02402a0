package com.norbeno.kafkatopic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.CreateTopicsResult;
import org.apache.kafka.clients.admin.NewTopic;

/**
 * 
 * Creates one Kafka topic per time slot of the day, named gglogs-HH-MM.
 *
 */
public class KafkaTopicCreation {

	/**
	 * args[0] is the slot length in minutes, args[1] the bootstrap servers of the cluster the topics are created on.
	 */
	public static void main (String args[]) throws Exception {
		int startHour = 0;
		int startMinute = 0;
		int endHour = 24;
		int endMinute = 0;
		// Must be positive; zero or less never leaves the inner loop.
		int incrementalValue = Integer.parseInt(args[0]);

		int currHour = startHour;
		// The first slot is one increment past midnight, so gglogs-00-00 is never made; with 15
		// this gives 00-15, 00-30, 00-45, then 01-00.
		int currMin = startMinute + incrementalValue;
		List<String> topicNames = new ArrayList<String>();
		while (currHour < endHour) {
			//	until end of hour
			while (currMin <= 59) {
				// zero-pad hours and minutes below 10, e.g. 01, 02
				String topicName = "gglogs-";
				if (currHour < 10) {
					topicName += "0"+currHour;
				} else {
					topicName += currHour;
				}
				if (currMin < 10) {
					topicName += "-0"+currMin;
				} else {
					topicName += "-"+currMin;
				}
				topicNames.add(topicName);
				currMin += incrementalValue;
			}
			currHour++;
			// The minutes past the hour carry into the next hour, so with 25 the slots go on
			// 00-50, 01-15, 01-40.
			currMin -= 60;
		}
		// Closes the day after hour 23's last slot.
		topicNames.add("gglogs-24-00");
		String delim = ",";
		String res = String.join(delim, topicNames);
		System.out.println(res);
		Properties properties = fetchProps(args[1]);
		AdminClient adminClient = AdminClient.create(properties);
		List<NewTopic> newTopics = new ArrayList<NewTopic>();
		for (String topicName : topicNames) {
			System.out.println(topicName);
			NewTopic newTopic = new NewTopic(topicName, 5, (short) 1);
			Map configMap = new HashMap();
			// 172800000 ms is 48 hours.
			configMap.put("retention.ms", "172800000");
			newTopic.configs(configMap);
			newTopics.add(newTopic);
		}
		CreateTopicsResult result = adminClient.createTopics(newTopics);
		// values() holds one future per topic; all() waits for them and throws if a topic was not created.
		result.all().get();
		System.out.println(result.values());
		adminClient.close();
	}


	private static Properties fetchProps(String bootstrapServers) {
		Properties props = new Properties();
		props.put("bootstrap.servers", bootstrapServers);
		props.put("retries", 5);
		props.put("group.id", "g1");
		props.put("enable.auto.commit", "true");
		props.put("auto.commit.interval.ms", "1000");
		props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");  
		return props;
	}

}
