/*
 * Learns extraction rules from marked-up pages and scores them. For each node path of a markup, it
 * learns a begin rule and an end rule and puts them into a tree of extraction nodes, then runs
 * that tree over sample pages and compares the extracted token spans with the marked spans. main
 * picks a mode by argument count: no arguments walks the working directory for agent directories,
 * one lists the numbered node paths of a markup file, and two learns either one path by index or a
 * whole wrapper. For each path, runPath chooses item or iteration learning; both fill a begin Task
 * and an end Task with DocumentTask samples and hand each to runTask, which may apply a template
 * before a LandmarkSearch. Results gather in a shared list of Experiment records whose counts are
 * summed into a Total line, and the log's NDC prefix is pushed and popped around each agent,
 * wrapper and path.
 */
package com.eldatra.learning.laststretch.rulesearch;

import com.eldatra.learning.agent.common.Loggers;
import com.eldatra.learning.agent.common.PathToNodeConverter;
import com.eldatra.learning.core.common.BasicList;
import com.eldatra.learning.core.common.Pair;
import com.eldatra.learning.core.common.Util;
import com.eldatra.learning.core.template.Template;
import com.eldatra.learning.document.DefaultElsyDoc;
import com.eldatra.learning.stalker.core.TrainingCase;
import com.eldatra.learning.stalker.core.TrainingCases;
import com.eldatra.learning.stalker.ect.EctPath;
import com.eldatra.learning.stalker.ect.EctPathPart;
import com.eldatra.learning.stalker.markup.EctMarkup;
import com.eldatra.learning.stalker.markup.RowInfo;
import com.eldatra.other.dom.Nodes;
import com.eldatra.tokenization.api.TokenList;
import com.eldatra.tokenization.impl.TokenizationContext;
import com.eldatra.wrap.agent.ExtractionNode;
import com.eldatra.wrap.agent.LeafNode;
import com.eldatra.wrap.agent.NonLeafNode;
import com.eldatra.wrap.ddt.DdtPath;
import com.eldatra.wrap.extract.ExtractedNode;
import com.eldatra.wrap.extract.ExtractedNodeVisitor;
import com.eldatra.wrap.extract.ExtractionContext;
import com.eldatra.wrap.extract.core.EctNode;
import com.eldatra.wrap.extract.core.ExtractionAlgorithm;
import com.eldatra.wrap.extract.core.GroupEctNode;
import com.eldatra.wrap.extract.core.LeafEctNode;
import com.eldatra.wrap.extract.core.ListEctNode;
import com.eldatra.wrap.extract.core.PositionMatcher;
import com.eldatra.wrap.extract.core.Range;
import com.eldatra.wrap.extract.parser.ExtractionParser;
import com.eldatra.wrap.extract.rules.AbstractRule;
import com.eldatra.wrap.idt.IdtPath;
import com.eldatra.wrap.markup.ItemMarkup;
import com.eldatra.wrap.markup.WrapperMarkup;
import com.eldatra.wrap.test.Learning;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.NDC;
import org.w3c.dom.Document;

public class Api {
  /**
   * Names looked up inside each wrapper directory: this one holds the training markup, the next
   * one holds the markup whose page ids and sample paths drive extraction and scoring.
   */
  private static final String MARKUP_FILENAME = "cmarkup.xml";

  private static final String IDT_FILENAME = "idt.xml";

  private static final String AGENT_XML_FILENAME = "agent.xml";

  private static final String WRAPPER_DIR = "Wrappers";

  /**
   * Static counter shared by the whole directory walk, so each agent directory gets its own NDC
   * prefix (0., 1., 2. and so on) in visit order; it is never reset.
   */
  private static int agentIndex = 0;

  /**
   * The mode is chosen only by argument count, and with three or more arguments nothing runs. The
   * learning modes register the end-of-parent matcher under "$" before any rule is built, so rule
   * text that uses "$" can be parsed; the listing mode only parses and prints paths.
   */
  public static void main(String[] args) throws Exception {
    if (args.length == 0)
    {
      Loggers.experimentLogger.info(new Date());
      Loggers.experimentLogger.info(Properties.listToString());
      // Starts negative so that adding the current time after the walk leaves the elapsed
      // milliseconds: for example, -1000 plus 4500 gives 3500, logged as 3.5 s.
      long startTime = -System.currentTimeMillis();
      TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker");
      ctx.getTokenizer().registerMatcher("$", PositionMatcher.getEndOfParentInstance());

      recurseAgents(ctx);
      startTime += System.currentTimeMillis();
      Loggers.experimentLogger.info("Run time=" + startTime / 1000.0 + " s.");
    } else if (args.length == 1)
    {
      showNodes(args[0]);
    } else if (args.length == 2)
    {
      Loggers.experimentLogger.info(new Date());
      Loggers.experimentLogger.info(Properties.listToString());
      TokenizationContext ctx = TokenizationContext.newInstance("Stalker", "Stalker");
      ctx.getTokenizer().registerMatcher("$", PositionMatcher.getEndOfParentInstance());
      runWrapper(ctx, args[0], args[1]);
    }
  }

  /**
   * getTotal sums the list before the Total is appended, so the Total does not count itself and
   * prints as the last line after every experiment record.
   */
  private static void recurseAgents(TokenizationContext ctx) {
    ArrayList l = new ArrayList();
    File currentDirectory = new File(".");
    visitDirectory(ctx, currentDirectory, l);

    Loggers.experimentLogger.info("Statistics");
    l.add(Experiment.getTotal(l));
    Loggers.experimentLogger.info(Util.listToMultiLineString(l));
  }

  /**
   * Prints paths in the order getEctPaths returns them, so the number shown is the index that the
   * two-argument mode accepts as nodePath.
   */
  public static void showNodes(String filename) {
    Document doc = Nodes.parse(new File(filename));
    WrapperMarkup testMarkup = WrapperMarkup.fromXmlNode(doc.getDocumentElement());

    EctMarkup ectMarkup = testMarkup.getStalkerMarkup();
    // computeMarkups is called before the paths are read, as in runWrapper and runWrapperTest.
    ectMarkup.computeMarkups();

    List ectPaths = getEctPaths(ectMarkup);
    int i = 0;
    for (Iterator it = ectPaths.iterator(); it.hasNext();)
    {
      EctPath ectPath = (EctPath) it.next();
      System.out.println(i + ". " + ectPath);
      i++;
    }
    if (i == 0)
    {
      System.out.println("No nodes.");
    }
  }

  private static void runWrapper(TokenizationContext ctx, String filename, String nodePath)
    throws Exception {
    Document doc = Nodes.parse(new File(filename));
    WrapperMarkup testMarkup = WrapperMarkup.fromXmlNode(doc.getDocumentElement());

    EctMarkup ectMarkup = testMarkup.getStalkerMarkup();
    ectMarkup.computeMarkups();

    List ectPaths = getEctPaths(ectMarkup);
    // "." runs the full wrapper test on the current directory, reading its cmarkup.xml and
    // idt.xml, with the given file name used only as the key. Any other value must parse as an
    // index into the listed paths; otherwise parseInt or get throws.
    if (nodePath.equals("."))
    {
      ArrayList experiments = new ArrayList();
      runWrapperTest(ctx, filename, new File("."), experiments);
      Loggers.experimentLogger.info(Util.listToMultiLineString(experiments));
    } else
    {
      EctPath path = (EctPath) ectPaths.get(Integer.parseInt(nodePath));
      // A single-path run gets a fixed NDC prefix of 0., so its log lines carry the same kind of
      // prefix as a walk.
      NDC.push("0.");
      runPath(ctx, filename, ectMarkup, buildTemplate(testMarkup, ctx), path, Properties
        .getPropertyAsBoolean("nomarkuptokens"));
      NDC.pop();
    }
  }

  /**
   * Copies the sorted path set into a list so that paths can be addressed by index.
   */
  private static List getEctPaths(EctMarkup ectMarkup) {
    return new ArrayList(ectMarkup.getEctPaths());
  }

  private static boolean isAgentDirectory(File directory) {
    return new File(directory, AGENT_XML_FILENAME).exists();
  }

  /**
   * An agent directory is processed and not descended into any further. Other directories are
   * searched depth-first in listFiles order, and a null listing ends that branch.
   */
  private static void visitDirectory(TokenizationContext ctx, File directory, List experimentList) {
    if (isAgentDirectory(directory))
    {
      NDC.push(Integer.toString(agentIndex++) + '.');
      runAgentTest(ctx, directory, experimentList);
      NDC.pop();
    } else
    {
      File[] files = directory.listFiles();
      if (files == null)
      {
        return;
      }
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isDirectory()) {
          visitDirectory(ctx, files[i], experimentList);
        }
      }
    }
  }

  /**
   * Each entry under Wrappers is treated as a wrapper directory, and its path becomes the
   * experiment key. A BadMarkupException skips only that wrapper, and the pop comes after the
   * catch so push and pop stay paired when it is caught.
   */
  public static void runAgentTest(TokenizationContext ctx, File agentDirectory, List experimentList) {
    Loggers.pathLogger.info("Processing agent: " + agentDirectory);
    File wrapperDirectory = new File(agentDirectory, WRAPPER_DIR);
    File[] wrappers = wrapperDirectory.listFiles();
    if (wrappers == null)
    {
      return;
    }
    for (int i = 0; i < wrappers.length; i++)
    {
      try
      {
        NDC.push(Integer.toString(i) + '.');
        runWrapperTest(ctx, wrappers[i].getPath(), wrappers[i], experimentList);
      } catch (BadMarkupException e)
      {
        Loggers.pathLogger.error("BadMarkupException encountered.");
      }
      NDC.pop();
    }
  }

  /**
   * Each file that is missing or fails to parse adds its own record, NOMARKUP or NOIDT. Only the
   * training markup is needed to learn; the second markup is needed only when the idtrequired
   * property is true.
   */
  public static void runWrapperTest(TokenizationContext ctx, String key, File wrapperDirectory,
    List experimentList) throws BadMarkupException {
    Loggers.pathLogger.info("Processing wrapper: " + wrapperDirectory + "...");
    WrapperMarkup markup = null;
    WrapperMarkup idt = null;

    try
    {
      Document doc = Nodes.parse(new File(wrapperDirectory, MARKUP_FILENAME));
      markup = WrapperMarkup.fromXmlNode(doc.getDocumentElement());
      markup.setWrapperDirectory(wrapperDirectory);
    } catch (Exception e)
    {
      Loggers.pathLogger.error("Warning: No markup.");
      // A failed markup parse leaves markup null, so nothing below is learned, but the second file
      // is still tried and may add a second record.
      experimentList.add(new Experiment(key, Experiment.NOMARKUP));
    }

    try
    {
      Document doc = Nodes.parse(new File(wrapperDirectory, IDT_FILENAME));
      idt = WrapperMarkup.fromXmlNode(doc.getDocumentElement());
      idt.setWrapperDirectory(wrapperDirectory);
    } catch (Exception e)
    {
      Loggers.pathLogger.error("Warning: No idt.");
      experimentList.add(new Experiment(key, Experiment.NOIDT));
    }

    if ((markup != null) && ((!Properties.getPropertyAsBoolean("idtrequired")) || (idt != null)))
    {
      EctMarkup ectMarkup = markup.getStalkerMarkup();
      ectMarkup.computeMarkups();
      // Without the second markup, the training markup itself supplies the test pages, so the
      // wrapper is scored on its own training pages.
      runEctTest(ctx, key, ectMarkup, buildTemplate(markup, ctx), (idt != null) ? idt
        : markup, experimentList);
    }
  }

  /**
   * Learns a rule for each path in sorted order and stores it in the matching node of the tree
   * built by MarkupEctMap. Under iterationonly, only row paths are learned. An incomplete rule is
   * not stored and sets the Pair's Boolean to true, while a path with no training samples is
   * logged and skipped without setting it. The Pair holds that Boolean and the tree root.
   */
  public static Pair buildEct(TokenizationContext ctx, String key, EctMarkup ectMarkup,
    Template template) throws BadMarkupException {
    boolean incompleteWrapper = false;
    Learning.MarkupEctMap map = new Learning.MarkupEctMap(ectMarkup);
    SortedSet ectPaths = ectMarkup.getEctPaths();
    int i = 0;
    // i counts every path, learned or skipped, so NDC indices match positions in the sorted set.
    for (Iterator it = ectPaths.iterator(); it.hasNext(); i++)
    {
      try
      {
        NDC.push(Integer.toString(i) + '.');
        EctPath ectPath = (EctPath) it.next();
        if ((ectMarkup.isRowPath(ectPath))
          || (!Properties.getPropertyAsBoolean("iterationonly")))
        {
          BeginEndRule beginEndRule = runPath(ctx, key, ectMarkup, template, ectPath,
            Properties.getPropertyAsBoolean("nomarkuptokens"));

          if (beginEndRule.isComplete())
          {
            AbstractRule rule = ExtractionParser.createRule(beginEndRule
              .getRuleText(ctx.getTokenizer()), ctx);
            EctNode node = map.getNode(ectPath);
            // The node kind picks the slot. A list node takes the rule as its iteration rule for a
            // row path and as its item rule otherwise; group and leaf nodes always take it as item
            // extraction, and other node types get no rule.
            if (node instanceof GroupEctNode)
            {
              ((GroupEctNode) node).setItemExtraction(rule);
            } else if (node instanceof ListEctNode)
            {
              if (ectMarkup.isRowPath(ectPath))
              {
                ((ListEctNode) node).setIteration(rule);
              } else
              {
                ((ListEctNode) node).setItemExtraction(rule);
              }
            } else if (node instanceof LeafEctNode)
            {
              ((LeafEctNode) node).setItemExtraction(rule);
            }
          } else
          {
            incompleteWrapper = true;
          }
        }
      } catch (NoTrainingSamplesException e)
      {
        Loggers.pathLogger.error("NoTrainingSamplesException encountered.");
      } finally
      {
        NDC.pop();
      }
    }
    return new Pair(incompleteWrapper, map.getRoot());
  }

  /**
   * Runs the same loop as buildEct but stores rule text as strings in ExtractionNode objects from
   * a PathToNodeConverter. An unknown node type raises an Error, which the
   * NoTrainingSamplesException handler does not catch.
   */
  public static Pair buildExtractionNode(TokenizationContext ctx, String key,
    EctMarkup ectMarkup, Template template) throws BadMarkupException {
    boolean incompleteWrapper = false;
    PathToNodeConverter p2n = new PathToNodeConverter(ectMarkup);
    SortedSet ectPaths = ectMarkup.getEctPaths();
    int i = 0;
    for (Iterator it = ectPaths.iterator(); it.hasNext(); i++)
    {
      try
      {
        NDC.push(Integer.toString(i) + '.');
        EctPath ectPath = (EctPath) it.next();
        if ((ectMarkup.isRowPath(ectPath))
          || (!Properties.getPropertyAsBoolean("iterationonly")))
        {
          BeginEndRule beginEndRule = runPath(ctx, key, ectMarkup, template, ectPath,
            Properties.getPropertyAsBoolean("nomarkuptokens"));

          if (beginEndRule.isComplete())
          {
            String ruleText = beginEndRule.getRuleText(ctx.getTokenizer());
            ExtractionNode node = p2n.getNode(ectPath);

            // Types 0 and 1 are cast to NonLeafNode and type 2 to LeafNode. Type 1 takes only an
            // item rule, while type 0 takes the iteration rule for row paths and the item rule
            // otherwise.
            if (node.getType() == 1)
            {
              ((NonLeafNode) node).setItemRule(ruleText);
            } else if (node.getType() == 0)
            {
              if (ectMarkup.isRowPath(ectPath))
              {
                ((NonLeafNode) node).setIterationRule(ruleText);
              } else
              {
                ((NonLeafNode) node).setItemRule(ruleText);
              }
            } else if (node.getType() == 2)
            {
              ((LeafNode) node).setItemRule(ruleText);
            } else
            {
              throw new Error("unknown extraction node type: " + node.getType());
            }

          } else
          {
            incompleteWrapper = true;
          }
        }
      } catch (NoTrainingSamplesException e)
      {
        Loggers.pathLogger.error("NoTrainingSamplesException encountered.");
      } finally
      {
        NDC.pop();
      }
    }
    return new Pair(incompleteWrapper, p2n.getRoot());
  }

  /**
   * Learns the tree, then extracts from every page of the test markup and records one Experiment
   * per page and leaf path. A learning failure is recorded, but extraction still runs with the
   * partial tree. Any exception for one page, while loading, tokenizing or extracting, adds one
   * IOERROR record for the wrapper key and moves on to the next page.
   */
  public static void runEctTest(TokenizationContext ctx, String key, EctMarkup ectMarkup,
    Template template, WrapperMarkup idt, List experimentList) throws BadMarkupException {
    Pair p = buildEct(ctx, key, ectMarkup, template);

    boolean incompleteWrapper = ((Boolean) p.first).booleanValue();
    EctNode ectRoot = (EctNode) p.second;

    if (incompleteWrapper)
    {
      Loggers.pathLogger.warn("Not all rules found.");
      experimentList.add(new Experiment(key, Experiment.LEARNINGFAILED));
    }

    // With no paths nothing was learned, so no page is extracted and no scoring record is added.
    if (ectMarkup.getEctPaths().isEmpty())
    {
      Loggers.pathLogger.warn("No ect.");
    } else
    {
      Loggers.pathLogger.info("Extracting data...");
      Set pageIdSet = idt.pageIdSet();
      try
      {
        for (Iterator it = pageIdSet.iterator(); it.hasNext();)
        {
          try
          {
            String pageId = (String) it.next();
            String samplePath = idt.getSamplePath(pageId);
            com.eldatra.wrap.document.main.Document doc = com.eldatra.wrap.document.main.Document
              .loadFromFile(samplePath, false);
            ExtractionContext exCtx = new ExtractionContext(doc);
            String contents = doc.getContent();
            // The page is tokenized with the same context the rules were learned and parsed with.
            TokenList tl = ctx.tokenize(contents);
            Range range = new Range(tl);

            ExtractedNode extracted = ExtractionAlgorithm.extractIdt(exCtx, ectRoot, range,
              contents);
            Loggers.pathLogger.info(Util.LINE_SEPARATOR
              + Util.convertToCrLf(extracted.toString()));

            Set ddtPaths = idt.getDdtPaths();
            for (Iterator it2 = ddtPaths.iterator(); it2.hasNext();)
            {
              DdtPath ddtPath = (DdtPath) it2.next();
              // Only leaf paths are scored. Each record's key joins the wrapper key, the path and
              // the page id with tabs.
              if (idt.isLeafPath(ddtPath))
              {
                Experiment exp = runExperiment(key + '\t' + ddtPath.toString() + '\t' + pageId, idt,
                  pageId, ddtPath, extracted);

                experimentList.add(exp);
              }
            }
          } catch (Exception e)
          {
            experimentList.add(new Experiment(key, Experiment.IOERROR));
          }
        }
      } catch (Exception e)
      {
        e.printStackTrace();
        experimentList.add(new Experiment(key, Experiment.BADRULE));
      }
    }
  }

  /**
   * Overload that adds no caller stop tokens.
   */
  public static BeginEndRule runPath(TokenizationContext ctx, String key, EctMarkup ectMarkup,
    Template template, EctPath ectPath, boolean noMarkupTokens) throws BadMarkupException {
    return runPath(ctx, key, ectMarkup, template, ectPath, noMarkupTokens, null);
  }

  public static BeginEndRule runPath(TokenizationContext ctx, String key, EctMarkup ectMarkup,
    Template template, EctPath ectPath, boolean noMarkupTokens, String stopTokens)
    throws BadMarkupException {
    Loggers.pathLogger.info("Wrapper: " + key);
    Loggers.pathLogger.info("Node: " + ectPath);

    // Caller stop tokens are tokenized into a set; a null or blank string gives an empty set.
    Set stopTokensSet = createStopTokensSet(ctx, stopTokens);

    // Row paths learn how to step from one row to the next; all other paths learn the begin and
    // end of a single item.
    if (!ectMarkup.isRowPath(ectPath))
    {
      return runItemPath(ctx, key, ectMarkup, template, ectPath, noMarkupTokens, stopTokensSet);
    } else
    {
      return runIterationPath(ctx, key, ectMarkup, template, ectPath, noMarkupTokens,
        stopTokensSet);
    }
  }

  /**
   * Tokenizes the string with the context's tokenizer, so each token becomes one set entry and
   * repeated tokens collapse.
   */
  public static Set createStopTokensSet(TokenizationContext ctx, String stopTokens) {
    HashSet stopTokenSet = new HashSet();
    if (StringUtils.isNotBlank(stopTokens))
    {
      List l = ctx.tokenize(stopTokens).toList();
      stopTokenSet.addAll(l);
    }
    return stopTokenSet;
  }

  /**
   * At most two begin and end search pairs run, and the second pair runs only when the first rule
   * is incomplete or has one-sample disjuncts.
   */
  public static BeginEndRule runItemPath(TokenizationContext ctx, String key, EctMarkup ectMarkup,
    Template template, EctPath ectPath, boolean noMarkupTokens, Set stopTokens)
    throws BadMarkupException {
    /*
     * if there is a one sample disjunct, there is not enough coverage to
     * prevent overlearning. don't use it if a rule can be found that doesn't
     * contain a one sample disjunct.
     */

    BeginEndRule rule1 = runItemPathMain(ctx, key, ectMarkup, template, ectPath, noMarkupTokens,
      false, stopTokens);
    // The second run leaves soft negatives out of the begin search. Its result replaces the first
    // only if it is complete; otherwise the first rule is kept even if it is incomplete.
    if (!rule1.isComplete() || rule1.hasOneSampleDisjuncts())
    {
      BeginEndRule rule2 = runItemPathMain(ctx, key, ectMarkup, template, ectPath, noMarkupTokens,
        true, stopTokens);
      if (rule2.isComplete())
      {
        rule1 = rule2;
      }
    }
    return rule1;
  }

  /**
   * Builds one begin sample and one end sample per positive case from the same token list. The
   * begin sample spans the parent with one token of margin on each side and targets the concept
   * start. The end sample starts one token before the concept start and targets the token after
   * the concept end. For example, parent 10..40 with concept 15..20 gives begin range 9..41 with
   * target 15, and end range 14..41 with target 21.
   */
  private static BeginEndRule runItemPathMain(TokenizationContext ctx, String key,
    EctMarkup ectMarkup, Template template, EctPath ectPath, boolean noMarkupTokens,
    boolean forceForwardRuleForNegs, Set stopTokens) throws BadMarkupException {
    long executionTime = System.currentTimeMillis();
    TrainingCases trainingCases = ectMarkup.getTrainingCases(ectPath);
    List tokens = trainingCases.getTokens();
    TrainingCase[] tc = trainingCases.getTrainingCases();
    Task beginTask = new Task(true, false, ctx);
    Task endTask = new Task(false, true, ctx);
    for (int i = 0; i < tc.length; i++)
    {
      TokenList tl = (TokenList) tokens.get(tc[i].m_fileIndex);
      DocumentTask ds = new DocumentTask(tl, new com.eldatra.learning.core.common.Range(
        tc[i].m_parentStart - 1, tc[i].m_parentEnd + 1), tc[i].m_conceptStart);
      beginTask.add(ds);
      ds = new DocumentTask(tl, new com.eldatra.learning.core.common.Range(tc[i].m_conceptStart - 1,
        tc[i].m_parentEnd + 1), tc[i].m_conceptEnd + 1);
      endTask.add(ds);
    }

    boolean hasNegs = false;

    if (!Properties.getPropertyAsBoolean("nonegatives"))
    {
      tc = trainingCases.getNegTrainingCases();
      if (tc.length > 0)
      {
        hasNegs = true;
        Loggers.pathLogger.info("Has negative examples.");
      }

      // Unless nonegatives is set, each negative case becomes a begin-task negative over its
      // parent span with one token of margin, targeting the position after the parent end;
      // negatives go to the begin task only.
      for (int i = 0; i < tc.length; i++)
      {
        TokenList tl = (TokenList) tokens.get(tc[i].m_fileIndex);
        DocumentTask ds = new DocumentTask(tl, new com.eldatra.learning.core.common.Range(
          tc[i].m_parentStart - 1, tc[i].m_parentEnd + 1), tc[i].m_parentEnd + 1);
        beginTask.addNegative(ds);
      }
    }

    if (!ectPath.getParent().endsWith(new EctPathPart(EctPathPart.ROOT)))
    {
      // don't use templates on children nodes
      template = null;
    } else if (hasNegs)
    {
      // don't use templates around negative examples
      template = null;
    }

    // Both tasks receive the same stop-token set before either search runs.
    setStopTokens(ectMarkup, beginTask, endTask, noMarkupTokens, stopTokens);

    DisjunctiveRule beginRule = null;
    DisjunctiveRule endRule = null;

    if (!Properties.getPropertyAsBoolean("nobegin"))
    {
      Loggers.searchLogger.info("begin rule search:");

      /*
       * soft negatives are only used when a forward rule is not forced
       */
      boolean softNeg = forceForwardRuleForNegs ? false : hasNegs;
      beginRule = runTask(ctx, template, beginTask, new LearningFlags.ItemBegin(softNeg));

      /*
       * handle negative examples that might have been caught in the first task
       */
      if (beginRule != null)
      {
        Map map = beginRule.getMatchedSoftNegatives();
        hasNegs = false; // reevaluate negatives
        for (Iterator it = map.values().iterator(); it.hasNext();)
        {
          DocumentPositionWithType docPos = (DocumentPositionWithType) it.next();
          DocumentTask negTask = beginTask.findNegative(docPos.getTaskId());
          if (negTask != null)
          {
            DocumentTask ds = new DocumentTask(negTask.tokens(),
              new com.eldatra.learning.core.common.Range(docPos.position() - 1,
                negTask.parentRight()), docPos.position());
            endTask.addNegative(ds);
            hasNegs = true;
          }
        }
      }
    }

    if (!Properties.getPropertyAsBoolean("noend"))
    {
      template = null; // don't use template for end word
      Loggers.searchLogger.info("end rule search:");
      // With nobegin set or no begin rule found, the end search is told the begin search was not
      // backward.
      endRule = runTask(ctx, template, endTask, new LearningFlags.ItemEnd(hasNegs,
        (beginRule != null) ? beginRule.getBackward() : false));
    }

    // Either rule may be null when its search was disabled or failed; the pair is built either
    // way.
    BeginEndRule beginEndRule = new BeginEndRule(beginRule, endRule);

    Loggers.searchLogger.info(Util.LINE_SEPARATOR + beginEndRule.toString(ctx.getTokenizer()));
    executionTime = System.currentTimeMillis() - executionTime;
    Loggers.searchMeterLogger.info("totalTime=" + executionTime / 1000.0);
    return beginEndRule;
  }

  /**
   * Learns how to step between rows. Only pairs where the earlier row isOneBefore the next one
   * make samples, and both samples come from the earlier row's tokens. The begin sample runs from
   * one token before the earlier row to one past the next row's parent right edge and targets the
   * next row's left. The end sample runs to one past the next row's right and targets the position
   * after the earlier row. For example, rows 5..9 and 12..16 with parent right 30 give begin 4..31
   * with target 12, and end 4..17 with target 10.
   */
  public static BeginEndRule runIterationPath(TokenizationContext ctx, String key,
    EctMarkup ectMarkup, Template template, EctPath ectPath, boolean noMarkupTokens, Set stopTokens)
    throws BadMarkupException {
    RowInfo last = null;
    Task beginTask = new Task(true, false, ctx);
    Task endTask = new Task(false, true, ctx);
    for (Iterator it = ectMarkup.getRows(ectPath).iterator(); it.hasNext();)
    {
      RowInfo rowInfo = (RowInfo) it.next();
      if ((last != null) && last.isOneBefore(rowInfo))
      {
        DocumentTask ds = new DocumentTask(last.getTokens(),
          new com.eldatra.learning.core.common.Range(last.left() - 1, rowInfo.parentRight() + 1),
          rowInfo.left());
        beginTask.add(ds);
        ds = new DocumentTask(last.getTokens(),
          new com.eldatra.learning.core.common.Range(last.left() - 1, rowInfo.right() + 1),
          last.right() + 1);
        endTask.add(ds);
      }
      last = rowInfo;
    }
    DisjunctiveRule beginRule = null;
    DisjunctiveRule endRule = null;

    setStopTokens(ectMarkup, beginTask, endTask, noMarkupTokens, stopTokens);

    if (!Properties.getPropertyAsBoolean("nobegin"))
    {
      Loggers.searchLogger.info("begin iteration rule:");
      // Iteration searches never get a template and have no negatives.
      beginRule = runTask(ctx, null, beginTask, new LearningFlags.IterationBegin());
    }
    if (!Properties.getPropertyAsBoolean("noend"))
    {
      Loggers.searchLogger.info("end iteration rule:");
      endRule = runTask(ctx, null, endTask, new LearningFlags.IterationEnd());
    }
    BeginEndRule beginEndRule = new BeginEndRule(beginRule, endRule);

    Loggers.searchLogger.info(Util.LINE_SEPARATOR + beginEndRule.toString(ctx.getTokenizer()));
    return beginEndRule;
  }

  /**
   * When a template is given and applies, its left and right landmarks are logged and attached to
   * the solution found. The search uses the directions and soft-negative setting carried by
   * learningFlags. A null solution means no rule was found and is returned as it is.
   */
  private static DisjunctiveRule runTask(TokenizationContext ctx, Template template, Task task,
    LearningFlags learningFlags) {
    Landmark leftTemplateLandmark = null;
    Landmark rightTemplateLandmark = null;
    if (template != null)
    {
      TemplateSearch templateSearch = new TemplateSearch(template, task, ctx);
      if (templateSearch.applyTemplate())
      {
        leftTemplateLandmark = templateSearch.getLeftLandmark();
        rightTemplateLandmark = templateSearch.getRightLandmark();
        if (leftTemplateLandmark != null)
        {
          Loggers.searchLogger.info("left template lm="
            + leftTemplateLandmark.toString(ctx.getTokenizer()));
        }
        if (rightTemplateLandmark != null)
        {
          Loggers.searchLogger.info("right template lm="
            + rightTemplateLandmark.toString(ctx.getTokenizer()));
        }
      }
    }

    LandmarkSearch search = new LandmarkSearch(task, learningFlags.searchForward,
      learningFlags.searchBackward, learningFlags.softNegatives, ctx);

    DisjunctiveRule soln = null;
    search.search();
    soln = search.solution();

    Loggers.searchMeterLogger.info(Util.LINE_SEPARATOR + search.searchMeteringToString());

    if (soln != null)
    {
      soln.setTemplateLandmarks(leftTemplateLandmark, rightTemplateLandmark);
    } else
    {
      Loggers.searchLogger.info("Failed to find rule.");
    }
    return soln;
  }

  /**
   * Builds a template from every regular file in the markup's sample directory, each read as a
   * document tokenized with ctx, and skips subdirectories. An empty directory gives an empty
   * template rather than null.
   */
  public static Template buildTemplate(WrapperMarkup wm, TokenizationContext ctx) {
    if (Properties.getPropertyAsBoolean("notemplates"))
    {
      return null;
    }
    Template template = new Template();
    String sampleDir = wm.getSampleDirectory();
    File[] pages = new File(sampleDir).listFiles();
    // A sample directory that cannot be listed gives no template, as with notemplates.
    if (pages == null)
    {
      return null;
    }
    for (int i = 0; i < pages.length; i++)
    {
      if (pages[i].isFile())
      {
        BasicList l = new DefaultElsyDoc(pages[i], ctx);
        template.add(l);
      }
    }
    return template;
  }

  /**
   * Truth is the set of marked items for this page and path; hypotheses are the extracted nodes
   * whose path matches. Spans with a negative position, or an end before the begin, are dropped on
   * both sides. All truth is added before the visitor runs, because addTruth throws once any
   * hypothesis has been added.
   */
  private static Experiment runExperiment(String key, WrapperMarkup wm, String pageId, DdtPath path,
    ExtractedNode extractedNode) {
    final Experiment exp = new Experiment(key, Experiment.OK);

    List markups = wm.getItemMarkups(pageId, path);

    for (Iterator it = markups.iterator(); it.hasNext();)
    {
      ItemMarkup markup = (ItemMarkup) it.next();
      int itemBegin = markup.getComputedBegin(); // token position
      int itemEnd = markup.getComputedEnd(); // token position

      if ((itemBegin >= 0) && (itemEnd >= 0) && (itemEnd >= itemBegin))
      {
        exp.addTruth(new Extract(itemBegin, itemEnd));
      }
    }

    // Visits the extracted root and all its descendants, so every matching nested node adds a
    // hypothesis.
    extractedNode.visitSelfAndDescendents(new ExtractedNodeVisitor() {
      public void visit(ExtractedNode node) {
        IdtPath idtPath = node.getIdtPath();
        if (idtPath.matches(path))
        {
          int itemBegin = node.getFirstTokenPosition();
          int itemEnd = node.getLastTokenPosition();

          if ((itemBegin >= 0) && (itemEnd >= 0) && (itemEnd >= itemBegin))
          {
            exp.addHypothesis(new Extract(itemBegin, itemEnd));
          }
        }
      }
    });

    return exp;
  }

  /**
   * Markup tokens become stop tokens only when noMarkupTokens is set and the begin task has fewer
   * samples than minexamplesforcontent. For example, with a threshold of 5, three begin samples
   * qualify and five do not. fancystop then keeps the tokens StopTokenBuilder selects with
   * markupfreqratiothreshold; otherwise every markup token is used. Caller tokens are added in
   * every case, and both tasks get the same set object.
   */
  private static Set setStopTokens(EctMarkup ectMarkup, Task beginTask, Task endTask,
    boolean noMarkupTokens, Set stopTokens) {
    Set s = new HashSet();

    int sizeThreshold = Properties.getPropertyAsInt("minexamplesforcontent");
    if (noMarkupTokens && (beginTask.size() < sizeThreshold))
    {
      if (Properties.getPropertyAsBoolean("fancystop"))
      {
        double threshold = Properties.getPropertyAsDouble("markupfreqratiothreshold");
        StopTokenBuilder builder = new StopTokenBuilder(ectMarkup, threshold);
        s = builder.getStopTokens();
      } else
      {
        s = ectMarkup.getMarkupTokens();
      }
    }
    if (!stopTokens.isEmpty())
    {
      s.addAll(stopTokens);
    }
    Loggers.searchLogger.debug("stopTokens=" + s);
    beginTask.setStopTokens(s);
    endTask.setStopTokens(s);
    return s;
  }

  /**
   * One scored record: a status code and key, and for OK records the true positive, false positive
   * and false negative counts. Records made with other statuses never get truth or hypotheses, so
   * all their counts are zero.
   */
  private static class Experiment {
    public static final int OK = 0;

    public static final int IOERROR = 1;

    public static final int BADRULE = 2;

    public static final int FETCHERROR = 3;

    public static final int UNKNOWNEXCEPTION = 4;

    public static final int NOMARKUP = 5;

    public static final int NOIDT = 6;

    public static final int LEARNINGFAILED = 7;

    /**
     * Truth spans not yet matched; each matching hypothesis removes one, so what remains are the
     * false negatives.
     */
    private HashSet m_truth = new HashSet();

    /**
     * Set by the first hypothesis, after which addTruth throws.
     */
    private boolean m_testing = false;

    private int m_truePositives = 0;

    private int m_falsePositives = 0;

    private int m_status;

    private String m_key;

    public Experiment(String key, int status) {
      m_status = status;
      m_key = key;
    }

    public void addTruth(Object obj) {
      if (m_testing)
      {
        throw new RuntimeException("Testing has started.");
      }
      m_truth.add(obj);
    }

    /**
     * A hypothesis equal to an open truth item counts once as a true positive and removes that
     * item, so a repeat counts as a false positive. For example, truth {(3,5)} with hypotheses
     * (3,5), (3,5), (7,8) gives t+ 1, f+ 2, f- 0.
     */
    public void addHypothesis(Object obj) {
      m_testing = true;
      if (m_truth.contains(obj))
      {
        m_truth.remove(obj);
        m_truePositives++;
      } else
      {
        m_falsePositives++;
      }
    }

    public int getTruePositives() {
      return m_truePositives;
    }

    public int getFalsePositives() {
      return m_falsePositives;
    }

    public int getFalseNegatives() {
      return m_truth.size();
    }

    /**
     * Counts are appended only for status OK, giving for example "0", the key, "t+:1", "f+:2" and
     * "f-:0" separated by tabs; other statuses print only status and key.
     */
    public String toString() {
      return getStatus()
        + "\t"
        + getKey()
        + ((getStatus() == OK) ? "\tt+:" + getTruePositives() + '\t' + "f+:" + getFalsePositives()
          + '\t' + "f-:" + getFalseNegatives() : "");
    }

    public int getStatus() {
      return m_status;
    }

    public String getKey() {
      return m_key;
    }

    public static Total getTotal(List experimentList) {
      Total total = new Total();
      for (Iterator it = experimentList.iterator(); it.hasNext();)
      {
        Experiment experiment = (Experiment) it.next();
        total.add(experiment);
      }
      return total;
    }

    /**
     * Sums the three counts over all records, and its line starts with 0, the same leading code an
     * OK record prints.
     */
    public static class Total {
      private int m_truePositives;

      private int m_falsePositives;

      private int m_falseNegatives;

      public void add(Experiment e) {
        m_truePositives += e.getTruePositives();
        m_falseNegatives += e.getFalseNegatives();
        m_falsePositives += e.getFalsePositives();
      }

      public String toString() {
        return "0\tTotal\tt+:" + m_truePositives + '\t' + "f+:" + m_falsePositives + '\t' + "f-:"
          + m_falseNegatives;
      }
    }
  }

  /**
   * Direction and soft-negative switches passed to LandmarkSearch. Each subclass sets them in its
   * constructor, some from the noforward and nobackward properties.
   */
  private static class LearningFlags {
    public boolean searchForward;

    public boolean searchBackward;

    public boolean softNegatives;

    /**
     * Row begin is always searched forward only, whatever the properties say.
     */
    public static class IterationBegin extends LearningFlags {
      public IterationBegin() {
        searchForward = true;
        searchBackward = false;
        softNegatives = false;
      }
    }

    public static class IterationEnd extends LearningFlags {
      public IterationEnd() {
        searchForward = (!Properties.getPropertyAsBoolean("noforward"));
        searchBackward = (!Properties.getPropertyAsBoolean("nobackward"));
        softNegatives = false;
      }
    }

    /**
     * forceForward overrides the properties with a forward-only search. The one-argument form, the
     * only one called in this class, leaves direction to the properties.
     */
    public static class ItemBegin extends LearningFlags {
      public ItemBegin(boolean hasNegative, boolean forceForward) {
        if (forceForward)
        {
          searchForward = true;
          searchBackward = false;
        } else
        {
          searchForward = (!Properties.getPropertyAsBoolean("noforward"));
          searchBackward = (!Properties.getPropertyAsBoolean("nobackward"));
        }
        softNegatives = hasNegative;
      }

      public ItemBegin(boolean hasNegative) {
        this(hasNegative, false);
      }
    }

    /**
     * With soft negatives, the end search runs in exactly one direction: forward if the begin rule
     * was found backward, and backward otherwise. Without them, the properties decide. The end
     * search itself never uses soft negatives.
     */
    public static class ItemEnd extends LearningFlags {
      public ItemEnd(boolean hasNegative, boolean beginBackward) {
        if (hasNegative) // have soft negatives
        {
          searchForward = beginBackward;
          searchBackward = !beginBackward;
        } else
        {
          searchForward = (!Properties.getPropertyAsBoolean("noforward"));
          searchBackward = (!Properties.getPropertyAsBoolean("nobackward"));
        }
        softNegatives = false;
      }
    }
  }

  /**
   * Token span given by its first and last position, used as a set member for scoring. Equality
   * needs both positions to match, and the hash is their sum, so (2,5) and (3,4) share a hash but
   * are not equal.
   */
  private static class Extract {
    private int m_firstToken;

    private int m_lastToken;

    public Extract(int first, int last) {
      m_firstToken = first;
      m_lastToken = last;
    }

    public boolean equals(Object obj) {
      Extract extract = (Extract) obj;
      return (m_firstToken == extract.m_firstToken) && (m_lastToken == extract.m_lastToken);
    }

    public int hashCode() {
      return m_firstToken + m_lastToken;
    }
  }
}
